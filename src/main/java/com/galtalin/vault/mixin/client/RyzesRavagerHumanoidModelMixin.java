/*
 * Poses one arm of a HumanoidModel after its m_102861_ method returns, so these angles override
 * whatever the original method set. The pose applies only while the entity passes m_6117_ and the
 * stack from m_21211_ holds a RyzesRavagerItem. The arm is chosen from the entity's main arm and
 * its active hand. Using the off hand picks the arm given by m_20828_ on the main arm, and the
 * result then selects a model part and a sign for the rotation offset.
 */
package com.galtalin.vault.mixin.client;

import com.galtalin.arctanianarmor.RyzesRavagerItem;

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

/**
 * Adjusts humanoid arm rotations when using Ryze's Ravagers.
 */
@Mixin(HumanoidModel.class)
public abstract class RyzesRavagerHumanoidModelMixin<T extends LivingEntity> {

    /**
     * f_102811_ is used when the active arm is RIGHT, and f_102812_ otherwise.
     */
    @Shadow @Final public ModelPart f_102811_;
    @Shadow @Final public ModelPart f_102812_;

    /** Pointing pose when using Ryze's Ravagers, based on mainhand/offhand. */
    @Inject(method = "m_102861_", at = @At("RETURN"))
    private void galtalin$ryzesRavagerPointPose(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, CallbackInfo ci) {
        // Each guard returns without changes, so entities that are not using a RyzesRavagerItem
        // keep the original pose.
        if (entity == null || !entity.m_6117_()) return;
        ItemStack using = entity.m_21211_();
        if (using == null || using.m_41619_()) return;
        if (!(using.m_41720_() instanceof RyzesRavagerItem)) return;

        HumanoidArm main = entity.m_5737_();
        InteractionHand hand = entity.m_7655_();
        HumanoidArm active = (hand == InteractionHand.OFF_HAND) ? main.m_20828_() : main;
        ModelPart arm = (active == HumanoidArm.RIGHT) ? f_102811_ : f_102812_;
        float sign = (active == HumanoidArm.RIGHT) ? 1.0f : -1.0f;

        // Raise the active arm forward into a pointing pose
        arm.f_104203_ = arm.f_104203_ * 0.2f - 1.5707964f;
        // The step before this keeps 20 percent of the first rotation and subtracts pi/2, so 0.5
        // becomes about -1.47. Here the sign gives -0.1 for RIGHT and 0.1 for LEFT, mirroring the
        // offset between the two arms.
        arm.f_104204_ = sign * -0.1f;
        // The third rotation keeps 20 percent of its previous value; for example 0.5 becomes 0.1.
        arm.f_104205_ *= 0.2f;
    }
}
