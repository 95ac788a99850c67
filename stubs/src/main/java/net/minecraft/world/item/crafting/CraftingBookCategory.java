// Stand-in for the host class net.minecraft.world.item.crafting.CraftingBookCategory: a plain replacement, not the original.
package net.minecraft.world.item.crafting;

public enum CraftingBookCategory {
    BUILDING,
    REDSTONE,
    EQUIPMENT,
    MISC
}
