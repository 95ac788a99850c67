// Stand-in for the host class net.minecraft.world.item.crafting.CraftingRecipe: a plain replacement, not the original.
package net.minecraft.world.item.crafting;

public class CraftingRecipe {
}
