// Stand-in for the host class net.minecraft.world.inventory.ClickType: a plain replacement, not the original.
package net.minecraft.world.inventory;

public class ClickType {
}
