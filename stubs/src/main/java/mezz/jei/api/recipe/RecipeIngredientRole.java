// Stand-in for the host class mezz.jei.api.recipe.RecipeIngredientRole: a plain replacement, not the original.
package mezz.jei.api.recipe;

public class RecipeIngredientRole {
}
