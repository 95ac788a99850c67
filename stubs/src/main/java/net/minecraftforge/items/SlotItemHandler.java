// Stand-in for the host class net.minecraftforge.items.SlotItemHandler: a plain replacement, not the original.
package net.minecraftforge.items;

public class SlotItemHandler {
}
