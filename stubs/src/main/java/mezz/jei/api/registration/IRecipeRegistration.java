// Stand-in for the host class mezz.jei.api.registration.IRecipeRegistration: a plain replacement, not the original.
package mezz.jei.api.registration;

import java.util.List;
import mezz.jei.api.recipe.RecipeType;

/** Given to IModPlugin.registerRecipes. */
public interface IRecipeRegistration {
    <T> void addRecipes(RecipeType<T> recipeType, List<T> recipes);
}
