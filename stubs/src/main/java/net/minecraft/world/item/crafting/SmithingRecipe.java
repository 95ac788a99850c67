// Stand-in for the host class net.minecraft.world.item.crafting.SmithingRecipe: a plain replacement, not the original.
package net.minecraft.world.item.crafting;

import net.minecraft.world.Container;

/** A smithing table recipe (template, base, addition). */
public interface SmithingRecipe extends Recipe<Container> {
    @Override
    default boolean m_8004_(int width, int height) {
        return width >= 3 && height >= 1;
    }
}
