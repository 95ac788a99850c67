/*
 * Passes every call of ItemRenderer's m_115143_ to
 * ScannerDirectionalSonarClientEvents.onScannerItemRendered before the method's own code runs. It
 * forwards the stack, display context, hand flag and pose stack. Because the hook runs at HEAD,
 * the pose stack holds exactly the transforms present on entry. The hook never cancels or alters
 * rendering, and it does not check the item itself, so it is invoked for every stack drawn through
 * this method.
 */
package com.galtalin.vault.mixin.client;

import com.galtalin.vault.client.effect.ScannerDirectionalSonarClientEvents;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Vanilla item rendering hook for scanner tip-charge particles.
 */
@Mixin(ItemRenderer.class)
public abstract class ScannerItemTipRenderMixin {
    @Inject(
        method = "m_115143_",
        at = @At("HEAD")
    )
    private void galtalin$scannerTipChargeAndLaunch(
        ItemStack stack,
        ItemDisplayContext displayContext,
        boolean leftHand,
        PoseStack poseStack,
        MultiBufferSource buffer,
        int packedLight,
        int packedOverlay,
        BakedModel model,
        CallbackInfo ci
    ) {
        // The buffer source, light, overlay and model are received but not forwarded.
        ScannerDirectionalSonarClientEvents.onScannerItemRendered(stack, displayContext, leftHand, poseStack);
    }
}
