/*
 * Lets FaqQuickLookup handle Patchouli's tooltip hook first. When it handles a tooltip, the
 * handler's lookup timer is reset and the handler's own code is skipped.
 */
package com.galtalin.vault.mixin.client;

import com.galtalin.vault.client.FaqQuickLookup;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "vazkii.patchouli.client.handler.TooltipHandler", remap = false)
public abstract class FaqQuickLookupMixin {

    @Shadow(remap = false)
    private static float lexiconLookupTime;

    @Inject(method = "onTooltip", at = @At("HEAD"), cancellable = true, remap = false)
    private static void vault$faqWithoutBook(GuiGraphics gui, ItemStack stack, int x, int y, CallbackInfo ci) {
        // Only a true result from FaqQuickLookup.tooltip resets lexiconLookupTime and cancels.
        // Otherwise the Patchouli handler runs unchanged.
        if (FaqQuickLookup.tooltip(gui, stack, x, y)) {
            lexiconLookupTime = 0F;
            ci.cancel();
        }
    }
}
