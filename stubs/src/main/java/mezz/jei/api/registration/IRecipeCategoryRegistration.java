// Stand-in for the host class mezz.jei.api.registration.IRecipeCategoryRegistration: a plain replacement, not the original.
package mezz.jei.api.registration;

import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.category.IRecipeCategory;

/** Given to IModPlugin.registerCategories. */
public interface IRecipeCategoryRegistration {
    void addRecipeCategories(IRecipeCategory<?>... categories);

    IJeiHelpers getJeiHelpers();
}
