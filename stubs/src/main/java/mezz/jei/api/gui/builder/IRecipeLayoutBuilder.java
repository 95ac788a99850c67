// Stand-in for the host class mezz.jei.api.gui.builder.IRecipeLayoutBuilder: a plain replacement, not the original.
package mezz.jei.api.gui.builder;

public class IRecipeLayoutBuilder {
}
