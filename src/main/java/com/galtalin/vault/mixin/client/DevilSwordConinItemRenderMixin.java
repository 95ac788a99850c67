package com.galtalin.vault.mixin.client;

import com.galtalin.arctanianarmor.DevilSwordConinItemSpaceLavaRenderer;
import com.galtalin.arctanianarmor.DraconianHeldTransform;
import com.galtalin.arctanianarmor.HennisBladeElectricityRenderer;
import com.galtalin.arctanianarmor.ObsidianRipstickHeldTransform;
import com.galtalin.arctanianarmor.RyzesRavagerFistElectricRenderer;
import com.galtalin.arctanianarmor.RyzesRavagerHeldTransform;
import com.galtalin.vault.starter.client.StarterWeaponHeldTransform;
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
public abstract class DevilSwordConinItemRenderMixin {
    /**
     * All four transforms receive every rendered stack and act on the same pose stack, so their
     * effects compose in this order. Reordering them can change the final pose. They run just after
     * render's pushPose, so the pose they change is popped with the item's own.
     */
    @Inject(method = "m_115143_", at = @At(value = "INVOKE", target = "Lcom/mojang/blaze3d/vertex/PoseStack;m_85836_()V", shift = At.Shift.AFTER), remap = false)
    private void galtalin$obsidianRipstickHeldTransform(ItemStack stack, ItemDisplayContext displayContext, boolean leftHand, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay, BakedModel model, CallbackInfo ci) {
        ObsidianRipstickHeldTransform.apply(stack, displayContext, leftHand, poseStack);
        RyzesRavagerHeldTransform.apply(stack, displayContext, leftHand, poseStack);
        DraconianHeldTransform.apply(stack, displayContext, leftHand, poseStack);
        StarterWeaponHeldTransform.apply(stack, displayContext, leftHand, poseStack);
    }

    /**
     * Each overlay renderer is called for every stack with the same light and overlay values, in
     * this order, in the item's pose just before render pops it.
     */
    @Inject(method = "m_115143_", at = @At(value = "INVOKE", target = "Lcom/mojang/blaze3d/vertex/PoseStack;m_85849_()V"), remap = false)
    private void galtalin$devilSwordConinItemSpaceLava(ItemStack stack, ItemDisplayContext displayContext, boolean leftHand, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay, BakedModel model, CallbackInfo ci) {
        DevilSwordConinItemSpaceLavaRenderer.render(stack, displayContext, leftHand, poseStack, buffer, packedLight, packedOverlay);
        HennisBladeElectricityRenderer.render(stack, displayContext, leftHand, poseStack, buffer, packedLight, packedOverlay);
        RyzesRavagerFistElectricRenderer.render(stack, displayContext, leftHand, poseStack, buffer, packedLight, packedOverlay);
    }
}
