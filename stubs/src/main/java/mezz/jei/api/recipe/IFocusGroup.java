// Stand-in for the host class mezz.jei.api.recipe.IFocusGroup: a plain replacement, not the original.
package mezz.jei.api.recipe;

/** The ingredients the user is looking up when a recipe is laid out (none here). */
public interface IFocusGroup {
}
