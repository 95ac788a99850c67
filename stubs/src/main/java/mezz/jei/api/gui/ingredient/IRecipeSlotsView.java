// Stand-in for the host class mezz.jei.api.gui.ingredient.IRecipeSlotsView: a plain replacement, not the original.
package mezz.jei.api.gui.ingredient;

/** The laid-out slots of a recipe, handed to the category when it draws the recipe. */
public interface IRecipeSlotsView {
}
