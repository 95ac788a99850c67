/*
 * Calls ScoobsRiptideItemDripRenderer.render after each m_115143_ call in ItemRenderer has run its
 * original body. It forwards the stack, display context, hand flag, pose stack, buffer source,
 * packed light and packed overlay. The hook does not filter items, so every stack rendered through
 * this method reaches the renderer. Because it runs at RETURN, the renderer receives the same pose
 * stack and buffer source the original body used.
 */
package com.galtalin.vault.mixin.client;

import com.galtalin.vault.client.ScoobsRiptideItemDripRenderer;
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

@Mixin(ItemRenderer.class)
public abstract class ScoobsRiptideItemRenderMixin {
    @Inject(
        method = "m_115143_",
        at = @At("RETURN")
    )
    private void galtalin$scoobsRiptideAttachedDrips(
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
        // The model is the only argument not forwarded.
        ScoobsRiptideItemDripRenderer.render(stack, displayContext, leftHand, poseStack, buffer, packedLight, packedOverlay);
    }
}
