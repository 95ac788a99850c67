// Stand-in for the host class mezz.jei.api.recipe.category.IRecipeCategory: a plain replacement, not the original.
package mezz.jei.api.recipe.category;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeType;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** A JEI tab for one recipe type: its title, icon and size, how a recipe's slots are laid out and drawn. */
public interface IRecipeCategory<T> {
    RecipeType<T> getRecipeType();

    Component getTitle();

    IDrawable getIcon();

    int getWidth();

    int getHeight();

    /** Places the recipe's ingredients into slots. */
    void setRecipe(IRecipeLayoutBuilder builder, T recipe, IFocusGroup focuses);

    /** Draws extras over the laid-out recipe; nothing by default. */
    default void draw(T recipe, IRecipeSlotsView recipeSlotsView, GuiGraphics guiGraphics, double mouseX, double mouseY) {
    }

    /** A unique id of the recipe, or null when it has none. */
    default ResourceLocation getRegistryName(T recipe) {
        return null;
    }
}
