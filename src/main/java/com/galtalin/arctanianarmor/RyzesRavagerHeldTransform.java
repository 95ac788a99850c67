/*
 * Tilts and recoils the RyzesRavagerItem in first-person view while the local player is using that
 * same item, by changing the pose stack before the item is drawn. Use progress rises over 8 ticks
 * and is eased so the motion slows toward its end. The vertical recoil rises and falls with that
 * progress, while the push back and the tilt grow with the eased value. The tilt turns around a
 * fixed pivot point.
 */
package com.galtalin.arctanianarmor;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Quaternionf;

public final class RyzesRavagerHeldTransform {

    private RyzesRavagerHeldTransform() {
    }

    private static final float STRAIGHTEN_X = (float)Math.toRadians(-7.5D);
    private static final double PIVOT_X = 0.50D;
    private static final double PIVOT_Y = -0.08D;
    private static final double PIVOT_Z = 0.51D;

    public static void apply(ItemStack stack, ItemDisplayContext transformType, boolean leftHand, PoseStack poseStack) {
        if (!isFirstPersonContext(transformType)
                || stack == null
                || stack.m_41720_() == null
                || !"com.galtalin.arctanianarmor.RyzesRavagerItem".equals(stack.m_41720_().getClass().getName())) {
            return;
        }

        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // Returns unless a local player exists and m_6117_ reports true for it.
        if (player == null || !player.m_6117_()) {
            return;
        }

        ItemStack using = player.m_21211_();
        // The item in use must be the same Item instance as the rendered stack's item, so another
        // held stack is left unmoved.
        if (using == null || using.m_41619_() || using.m_41720_() != stack.m_41720_()) {
            return;
        }

        int ticksUsed = player.m_21252_();
        int useDuration = 8;
        // Example: 4 ticks used gives progress 0.5 and eased 1 - 0.25 = 0.75. That yields recoilY
        // -0.11, recoilZ -0.01875 and a tilt of -5.625 degrees.
        float progress = Math.min(1.0F, Math.max(0, ticksUsed) / (float)useDuration);
        float eased = 1.0F - (1.0F - progress) * (1.0F - progress);

        double recoilY = Math.sin(progress * Math.PI) * -0.11D;
        double recoilZ = eased * -0.025D;

        poseStack.m_85837_(0.0D, recoilY, recoilZ);
        // Moving to the pivot, rotating, and then moving back makes the tilt turn around that
        // point rather than the pose origin.
        poseStack.m_85837_(PIVOT_X, PIVOT_Y, PIVOT_Z);
        poseStack.m_252781_(new Quaternionf().rotationX(STRAIGHTEN_X * eased));
        poseStack.m_85837_(-PIVOT_X, -PIVOT_Y, -PIVOT_Z);
    }

    private static boolean isFirstPersonContext(ItemDisplayContext transformType) {
        return transformType == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                || transformType == ItemDisplayContext.FIRST_PERSON_LEFT_HAND;
    }
}
