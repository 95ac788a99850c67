// Stand-in for the host class mezz.jei.api.recipe.RecipeIngredientRole: a plain replacement, not the original.
package mezz.jei.api.recipe;

/** What a recipe slot's ingredients are to the recipe. */
public enum RecipeIngredientRole {
    INPUT, OUTPUT
}
