// Stand-in for the host class net.minecraft.world.item.crafting.RecipeType: a plain replacement, not the original.
package net.minecraft.world.item.crafting;

/** The kind of a recipe (crafting, smelting, ...): recipes are looked up by it. */
public interface RecipeType<T extends Recipe<?>> {
    // CRAFTING
    RecipeType<CraftingRecipe> f_44107_ = m_44119_("crafting");
    // SMELTING
    RecipeType<AbstractCookingRecipe> f_44108_ = m_44119_("smelting");
    // STONECUTTING
    RecipeType<Recipe<?>> f_44112_ = m_44119_("stonecutting");

    // simple: a type named minecraft:<name>
    static <T extends Recipe<?>> RecipeType<T> m_44119_(String name) {
        return new RecipeType<T>() {
            @Override
            public String toString() {
                return name;
            }
        };
    }
}
