// Stand-in for the host class mezz.jei.api.recipe.RecipeType: a plain replacement, not the original.
package mezz.jei.api.recipe;

public class RecipeType {
}
