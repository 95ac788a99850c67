/*
 * Adjusts rendering of the Skybreaker while it counts as flying. apply spins the held item model
 * around a fixed pivot in first- and third-person hands. applySkybreakerArmPose raises the arm
 * holding it.
 */
package com.galtalin.vault.starter.client;

import com.galtalin.vault.starter.StarterRuntime;
import com.galtalin.vault.starter.StarterWeaponFixes;
import com.galtalin.vault.starter.StarterWeaponRegistration;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Quaternionf;

public final class StarterWeaponHeldTransform {
    private StarterWeaponHeldTransform() { }

    public static void apply(ItemStack stack, ItemDisplayContext context, boolean left, PoseStack poseStack) {
        if (stack == null || StarterRuntime.item(stack) != StarterWeaponRegistration.SKYBREAKER || !isHeldContext(context)) return;
        // Flying comes from the stack's SkybreakerFlying tag or, failing that, from the local
        // player currently using a Skybreaker.
        boolean flying = StarterRuntime.getBool(stack, "SkybreakerFlying");
        if (!flying) {
            // Any error while reading the local player is swallowed, leaving flying false.
            try {
                LocalPlayer player = Minecraft.m_91087_().f_91074_;
                flying = player != null && StarterRuntime.isUsing(player)
                        && StarterRuntime.item(StarterRuntime.useItem(player)) == StarterWeaponRegistration.SKYBREAKER;
            } catch (Throwable ignored) { }
        }
        if (!flying) return;
        // One full turn every 450 ms of wall-clock time: a remainder of 225 gives an angle of pi.
        float angle = (System.currentTimeMillis() % 450L) / 450.0F * (float)(Math.PI * 2.0D);
        // Translating out, rotating, then translating back makes the spin pivot on the point
        // (0.03125, -0.20625, 0.025) instead of the model origin.
        poseStack.m_85837_(0.03125D, -0.20625D, 0.025000000000000022D);
        poseStack.m_252781_(new Quaternionf().rotationX(angle));
        poseStack.m_252781_(new Quaternionf().rotationY((float)(Math.PI / 2.0D)));
        poseStack.m_85837_(-0.03125D, 0.20625D, -0.025000000000000022D);
    }

    private static boolean isHeldContext(ItemDisplayContext context) {
        return context == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                || context == ItemDisplayContext.FIRST_PERSON_LEFT_HAND
                || context == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                || context == ItemDisplayContext.THIRD_PERSON_LEFT_HAND;
    }

    /**
     * Only acts when StarterWeaponFixes reports Skybreaker flight.
     */
    public static void applySkybreakerArmPose(LivingEntity living,
                                              ModelPart rightArm,
                                              ModelPart leftArm) {
        if (living == null || !StarterWeaponFixes.isSkybreakerFlying(living)) return;
        HumanoidArm arm = living.m_5737_();
        // An off-hand Skybreaker flips to the opposite arm from m_5737_.
        if (StarterWeaponFixes.isSkybreakerOffhand(living)) arm = arm.m_20828_();
        ModelPart target = arm == HumanoidArm.RIGHT ? rightArm : leftArm;
        if (target == null) return;
        // The first two angle fields get the same values on both sides; the third is mirrored,
        // +0.08 for the right arm and -0.08 for the left.
        target.f_104203_ = -3.02F;
        target.f_104204_ = 0.0F;
        target.f_104205_ = arm == HumanoidArm.RIGHT ? 0.08F : -0.08F;
    }
}
