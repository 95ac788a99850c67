// Stand-in for the host class net.minecraftforge.items.ItemStackHandler: a plain replacement, not the original.
package net.minecraftforge.items;

public class ItemStackHandler {
}
