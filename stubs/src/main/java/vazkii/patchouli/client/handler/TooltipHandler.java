// Stand-in for the host class vazkii.patchouli.client.handler.TooltipHandler: a plain replacement, not the original.
package vazkii.patchouli.client.handler;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.item.ItemStack;
import vazkii.patchouli.client.base.ClientTicker;
import vazkii.patchouli.common.base.PatchouliConfig;

/** Patchouli's tooltip quick-lookup handler; holds how long the lookup key has been held. */
public final class TooltipHandler {
    private static float lexiconLookupTime;

    private TooltipHandler() {
    }

    /** A tooltip frame over a stack: the lookup time grows while the quick-lookup key is held, and resets otherwise. */
    public static void onTooltip(GuiGraphics graphics, ItemStack stack, int mouseX, int mouseY) {
        boolean held = PatchouliConfig.get().useShiftForQuickLookup() ? Screen.m_96638_() : Screen.m_96637_();
        lexiconLookupTime = stack.m_41619_() || !held ? 0.0F : lexiconLookupTime + ClientTicker.delta;
    }
}
