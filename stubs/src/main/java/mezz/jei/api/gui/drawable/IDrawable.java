// Stand-in for the host class mezz.jei.api.gui.drawable.IDrawable: a plain replacement, not the original.
package mezz.jei.api.gui.drawable;

import net.minecraft.client.gui.GuiGraphics;

/** Something JEI can draw at a position. */
public interface IDrawable {
    void draw(GuiGraphics graphics, int x, int y);
}
