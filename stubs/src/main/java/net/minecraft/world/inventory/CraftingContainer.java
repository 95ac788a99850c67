// Stand-in for the host class net.minecraft.world.inventory.CraftingContainer: a plain replacement, not the original.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;

/** A crafting grid: a container laid out as width x height. */
public interface CraftingContainer extends Container {
}
