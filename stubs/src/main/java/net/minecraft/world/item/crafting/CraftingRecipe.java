// Stand-in for the host class net.minecraft.world.item.crafting.CraftingRecipe: a plain replacement, not the original.
package net.minecraft.world.item.crafting;

import net.minecraft.world.inventory.CraftingContainer;

/** A recipe for the crafting grid. */
public interface CraftingRecipe extends Recipe<CraftingContainer> {
    @Override
    default RecipeType<?> m_6671_() {
        return RecipeType.f_44107_;
    }

    // category
    CraftingBookCategory m_245232_();
}
