/*
 * Aims the right arm of the local player's HumanoidModel after m_102861_ returns. It applies only
 * when f_91080_ is null, the f_92095_ key mapping reports m_90857_, and the main hand holds an
 * ArctanianScannerItem. The first rotation follows the head pitch plus a fixed offset and is
 * clamped to a range, while the other two rotations are fixed small values. Any failed guard
 * returns early and leaves the original angles in place.
 */
package com.galtalin.vault.mixin.client;

import com.galtalin.vault.item.ArctanianScannerItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(HumanoidModel.class)
public abstract class ScannerHumanoidModelMixin<T extends LivingEntity> {
    @Shadow @Final public ModelPart f_102811_;

    @Inject(method = "m_102861_", at = @At("RETURN"))
    private void galtalin$scannerRightArmAim(T entity, float limbSwing, float limbSwingAmount,
                                             float ageInTicks, float netHeadYaw, float headPitch,
                                             CallbackInfo ci) {
        Minecraft client = Minecraft.m_91087_();
        if (client == null || client.f_91074_ == null) return;
        // This is a reference comparison, so only the client's own player gets the pose; any other
        // entity rendered through this model keeps its original angles.
        if (entity != client.f_91074_) return;
        if (client.f_91080_ != null) return;
        // Each link in the chain is null-checked, so a missing options object or key mapping
        // returns quietly instead of throwing.
        if (client.f_91066_ == null || client.f_91066_.f_92095_ == null) return;
        if (!client.f_91066_.f_92095_.m_90857_()) return;

        ItemStack stack = client.f_91074_.m_21120_(InteractionHand.MAIN_HAND);
        if (stack == null || stack.m_41619_() || !(stack.m_41720_() instanceof ArctanianScannerItem)) return;

        // headPitch is multiplied by pi/180 before the -1.05 base is added. For example, 30 gives
        // about -0.526, which is in range, while -90 gives about -2.62 and is clamped to -2.05.
        float pitch = -1.05F + (headPitch * ((float)Math.PI / 180F));
        if (pitch < -2.05F) pitch = -2.05F;
        if (pitch > -0.28F) pitch = -0.28F;
        // Sets all three rotations in one call, overwriting the values the original method
        // produced.
        this.f_102811_.m_171327_(pitch, -0.05F, 0.02F);
    }
}
