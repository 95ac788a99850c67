// Stand-in for the host class net.minecraft.world.item.crafting.AbstractCookingRecipe: a plain replacement, not the original.
package net.minecraft.world.item.crafting;

public class AbstractCookingRecipe {
}
