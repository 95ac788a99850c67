// Stand-in for the host class mezz.jei.api.gui.ingredient.IRecipeSlotsView: a plain replacement, not the original.
package mezz.jei.api.gui.ingredient;

public class IRecipeSlotsView {
}
