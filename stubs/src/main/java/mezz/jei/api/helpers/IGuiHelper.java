// Stand-in for the host class mezz.jei.api.helpers.IGuiHelper: a plain replacement, not the original.
package mezz.jei.api.helpers;

import mezz.jei.api.gui.drawable.IDrawable;
import net.minecraft.world.item.ItemStack;

/** Makes drawables for categories. */
public interface IGuiHelper {
    /** A 16x16 drawable that draws the stack. */
    IDrawable createDrawableItemStack(ItemStack stack);
}
