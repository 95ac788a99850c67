// Stand-in for the host class mezz.jei.api.recipe.category.IRecipeCategory: a plain replacement, not the original.
package mezz.jei.api.recipe.category;

public class IRecipeCategory {
}
