/*
 * After HumanoidModel.m_102861_ returns, it applies the starter weapon's arm pose and then, while
 * an ObsidianRipstickItem is being used, sets fixed angles on the arm holding it.
 */
package com.galtalin.vault.mixin.client;

import com.galtalin.arctanianarmor.ObsidianRipstickItem;
import com.galtalin.vault.starter.client.StarterWeaponHeldTransform;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(HumanoidModel.class)
public abstract class ObsidianRipstickHumanoidModelMixin<T extends LivingEntity> {
    @Shadow @Final public ModelPart f_102811_;
    @Shadow @Final public ModelPart f_102812_;

    @Inject(method = "m_102861_", at = @At("RETURN"))
    private void galtalin$obsidianRipstickSidePose(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float headYaw, float headPitch, CallbackInfo ci) {
        // Runs before the null and m_6117_ checks, so this pose is applied on every call. The
        // ripstick pose below can then overwrite one arm.
        StarterWeaponHeldTransform.applySkybreakerArmPose(entity, this.f_102811_, this.f_102812_);
        if (entity == null || !entity.m_6117_()) return;
        ItemStack using = entity.m_21211_();
        if (using == null || using.m_41619_() || !(using.m_41720_() instanceof ObsidianRipstickItem)) return;
        HumanoidArm arm = entity.m_5737_();
        // m_7655_ picks the hand. OFF_HAND maps to the opposite arm from m_5737_.
        if (entity.m_7655_() == InteractionHand.OFF_HAND) {
            arm = arm.m_20828_();
        }
        ModelPart part = arm == HumanoidArm.RIGHT ? this.f_102811_ : this.f_102812_;
        float side = arm == HumanoidArm.RIGHT ? 1.0F : -1.0F;
        // The three fields are overwritten with fixed values, replacing what earlier code set. The
        // side value mirrors the last two for the left arm.
        part.f_104203_ = -0.12F;
        part.f_104204_ = side * -0.08F;
        part.f_104205_ = side * 1.08F;
    }
}
