// Stand-in for the host class net.minecraft.world.inventory.CraftingMenu: a plain replacement, not the original.
package net.minecraft.world.inventory;

public class CraftingMenu {
}
