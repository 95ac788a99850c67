// Stand-in for the host class mezz.jei.api.registration.IRecipeCatalystRegistration: a plain replacement, not the original.
package mezz.jei.api.registration;

import mezz.jei.api.recipe.RecipeType;
import net.minecraft.world.item.ItemStack;

/** Given to IModPlugin.registerRecipeCatalysts: the items that make recipes of a type (shown beside them). */
public interface IRecipeCatalystRegistration {
    void addRecipeCatalyst(ItemStack catalyst, RecipeType<?>... recipeTypes);
}
