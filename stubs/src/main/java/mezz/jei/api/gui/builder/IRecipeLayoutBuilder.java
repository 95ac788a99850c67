// Stand-in for the host class mezz.jei.api.gui.builder.IRecipeLayoutBuilder: a plain replacement, not the original.
package mezz.jei.api.gui.builder;

import mezz.jei.api.recipe.RecipeIngredientRole;

/** Given to IRecipeCategory.setRecipe to place the recipe's slots. */
public interface IRecipeLayoutBuilder {
    /** Adds a slot at x, y (pixels from the recipe's top left). */
    IRecipeSlotBuilder addSlot(RecipeIngredientRole role, int x, int y);

    /** Shows the shapeless-recipe marker at x, y. */
    void setShapeless(int x, int y);
}
