// Stand-in for the host class net.minecraft.world.item.crafting.Recipe: a plain replacement, not the original.
package net.minecraft.world.item.crafting;

public class Recipe {
}
