// Stand-in for the host class mezz.jei.api.gui.drawable.IDrawable: a plain replacement, not the original.
package mezz.jei.api.gui.drawable;

public class IDrawable {
}
