/*
 * Rewrites the pose stack for an ObsidianRipstickItem drawn in one of the four hand contexts while
 * the local player is using a stack of the same Item. apply checks these conditions, then
 * dispatches to a first- or third-person routine. Each routine composes the inverse of fixed
 * display values onto the caller's pose stack. It then calls applyAnchoredThirdPersonRotation,
 * which adds a target rotation plus a clock-driven X spin anchored at a grip point.
 */
package com.galtalin.arctanianarmor;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Client-only held-item transform for the Obsidian Ripstick.
 *
 * <p>While the local player is using the item, this patches the render stack for the
 * held contexts: it undoes the item's original display transform and applies a
 * replacement rotation with a spin anchored at the grip.</p>
 */
public final class ObsidianRipstickHeldTransform {
    private static final int USE_DURATION_TICKS = 72_000;
    private static final float MAX_SPIN_RADIANS_PER_TICK = 0.82F;

    /**
     * These values are negated or inverted by replaceThirdPersonDisplayTransform. The undo cancels
     * the item's display transform only if they match it.
     */
    private static final float ORIGINAL_THIRD_ROT_X = (float) Math.toRadians(-173.0);
    private static final float ORIGINAL_THIRD_ROT_Y = (float) Math.toRadians(0.0);
    private static final float ORIGINAL_THIRD_ROT_Z = (float) Math.toRadians(-180.0);
    private static final double ORIGINAL_THIRD_TRANS_X = 0.0;
    private static final double ORIGINAL_THIRD_TRANS_Y = -0.109375;
    private static final double ORIGINAL_THIRD_TRANS_Z = 0.0625;
    /**
     * The target keeps the original X and Z and changes only Y, from 0 to -50°, before the spin is
     * added.
     */
    private static final float TARGET_THIRD_ROT_X = ORIGINAL_THIRD_ROT_X;
    private static final float TARGET_THIRD_ROT_Y = (float) Math.toRadians(-50.0);
    private static final float TARGET_THIRD_ROT_Z = ORIGINAL_THIRD_ROT_Z;
    /**
     * The grip point in the item's frame that applyAnchoredThirdPersonRotation moves to the origin
     * at every spin angle.
     */
    private static final float GRIP_PIVOT_PRE_X = 0.0F;
    private static final float GRIP_PIVOT_PRE_Y = 0.0F;
    private static final float GRIP_PIVOT_PRE_Z = -0.0625F;

    /**
     * Target rotation for first person. Its Y and Z are multiplied by screenSide, the opposite
     * sign of handSide.
     */
    private static final float FIRST_PERSON_TARGET_X = (float) Math.toRadians(-173.0);
    private static final float FIRST_PERSON_TARGET_Y = (float) Math.toRadians(-10.0);
    private static final float FIRST_PERSON_TARGET_Z = (float) Math.toRadians(-180.0);
    private static final float FIRST_PERSON_DELTA_X = (float) Math.toRadians(-173.0);
    private static final float FIRST_PERSON_DELTA_Y = (float) Math.toRadians(-50.0);
    private static final float FIRST_PERSON_DELTA_Z = (float) Math.toRadians(-180.0);
    /**
     * Values undone by replaceFirstPersonDisplayTransform: rotation in radians, translation in
     * blocks, and a scale whose Y is 0.89.
     */
    private static final float ORIGINAL_FIRST_ROT_X = (float) Math.toRadians(-8.0);
    private static final float ORIGINAL_FIRST_ROT_Y = (float) Math.toRadians(168.0);
    private static final float ORIGINAL_FIRST_ROT_Z = (float) Math.toRadians(0.0);
    private static final double ORIGINAL_FIRST_TRANS_X = 0.25;
    private static final double ORIGINAL_FIRST_TRANS_Y = -0.15625;
    private static final double ORIGINAL_FIRST_TRANS_Z = -0.0;
    private static final float ORIGINAL_FIRST_SCALE_X = 1.0F;
    private static final float ORIGINAL_FIRST_SCALE_Y = 0.89F;
    private static final float ORIGINAL_FIRST_SCALE_Z = 1.0F;

    // Extra sideways nudge applied after the original first-person transform is undone.
    private static final double FIRST_PERSON_SCREEN_SIDE_OFFSET = 0.16;

    private ObsidianRipstickHeldTransform() {
    }

    /**
     * Matching on Item rather than the exact stack means that while one ripstick is in use, a
     * second ripstick in the other hand is rewritten too.
     */
    public static void apply(ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack poseStack) {
        if (!isHeldContext(context) || stack == null || !(stack.m_41720_() instanceof ObsidianRipstickItem)) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer localPlayer = minecraft.f_91074_;
        if (localPlayer == null || !localPlayer.m_6117_()) {
            return;
        }

        ItemStack usingStack = localPlayer.m_21211_();
        if (usingStack == null || usingStack.m_41619_() || usingStack.m_41720_() != stack.m_41720_()) {
            return;
        }

        // Only the two first-person contexts take this branch; the two third-person contexts go to
        // the else branch.
        if (context == ItemDisplayContext.FIRST_PERSON_LEFT_HAND || context == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND) {
            replaceFirstPersonDisplayTransform(poseStack, leftHand);
        } else {
            replaceThirdPersonDisplayTransform(poseStack, leftHand);
        }
    }

    /**
     * side mirrors translations and handSide mirrors the undo rotation for the left hand, while
     * screenSide flips the target. For the right hand, target Y becomes +10° and Z becomes +180°.
     */
    private static void replaceFirstPersonDisplayTransform(PoseStack poseStack, boolean leftHand) {
        double side = leftHand ? -1.0 : 1.0;

        float handSide = leftHand ? -1.0F : 1.0F;
        float screenSide = leftHand ? 1.0F : -1.0F;

        // Undo the original first-person scale; only its Y differs from 1.
        poseStack.m_85841_(1.0F / ORIGINAL_FIRST_SCALE_X, 1.0F / ORIGINAL_FIRST_SCALE_Y, 1.0F / ORIGINAL_FIRST_SCALE_Z);

        // Undo the original first-person display rotation and translation.
        poseStack.m_252781_(new Quaternionf()
                .rotationXYZ(ORIGINAL_FIRST_ROT_X, handSide * ORIGINAL_FIRST_ROT_Y, handSide * ORIGINAL_FIRST_ROT_Z)
                .invert());
        // Scale, rotation and translation are undone in that order, the reverse of a
        // translate-rotate-scale display transform.
        poseStack.m_85837_(-side * ORIGINAL_FIRST_TRANS_X, -ORIGINAL_FIRST_TRANS_Y, -ORIGINAL_FIRST_TRANS_Z);

        // After removing the original first-person transform, move the consumed item toward
        // its intended screen-space placement.
        poseStack.m_85837_(side * FIRST_PERSON_SCREEN_SIDE_OFFSET, 0.0, 0.0);
        // This runs after the 0.16 screen-side shift, so the spin pivots at the grip in the
        // shifted position.
        applyAnchoredThirdPersonRotation(
                poseStack,
                FIRST_PERSON_TARGET_X,
                screenSide * FIRST_PERSON_TARGET_Y,
                screenSide * FIRST_PERSON_TARGET_Z
        );
    }

    /**
     * No scale is undone here because no third-person scale constants are applied.
     */
    private static void replaceThirdPersonDisplayTransform(PoseStack poseStack, boolean leftHand) {
        double side = leftHand ? -1.0 : 1.0;
        float handSide = leftHand ? -1.0F : 1.0F;

        // Undo the original third-person display rotation and translation.
        poseStack.m_252781_(new Quaternionf()
                .rotationXYZ(ORIGINAL_THIRD_ROT_X, handSide * ORIGINAL_THIRD_ROT_Y, handSide * ORIGINAL_THIRD_ROT_Z)
                .invert());
        poseStack.m_85837_(-side * ORIGINAL_THIRD_TRANS_X, -ORIGINAL_THIRD_TRANS_Y, -ORIGINAL_THIRD_TRANS_Z);
        // Unlike first person, the target Y and Z are mirrored by handSide itself.
        applyAnchoredThirdPersonRotation(poseStack, TARGET_THIRD_ROT_X, handSide * TARGET_THIRD_ROT_Y, handSide * TARGET_THIRD_ROT_Z);
    }

    /**
     * The spin angle is nanoTime mod 1e9 × 1.2566371e-08, which runs from 0 to about 12.566
     * radians (4π) each second.
     */
    private static void applyAnchoredThirdPersonRotation(PoseStack poseStack, float rotX, float rotY, float rotZ) {
        // Anchor the rotation at the grip pivot so the added spin (two full turns per
        // second) does not move the handle.
        Quaternionf rotation = new Quaternionf()
                .rotationXYZ(rotX, rotY, rotZ)
                .rotateX(System.nanoTime() % 1_000_000_000L * 1.2566371e-08F);
        Vector3f pivot = new Vector3f(GRIP_PIVOT_PRE_X, GRIP_PIVOT_PRE_Y, GRIP_PIVOT_PRE_Z);
        rotation.transform(pivot);

        // Translating by the rotated pivot's negative and then rotating maps a vertex v to R(v -
        // p). The grip point p = (0, 0, -0.0625) therefore lands at the origin for every angle.
        poseStack.m_85837_(-pivot.x, -pivot.y, -pivot.z);
        poseStack.m_252781_(rotation);
    }

    private static void rotateAndScaleAroundModelCenter(PoseStack poseStack, float rotX, float rotY, float rotZ, float spin, boolean withSpin) {
        poseStack.m_85837_(0.5, 0.5, 0.3783);
        poseStack.m_252781_(new Quaternionf().rotationX(rotX));
        poseStack.m_252781_(new Quaternionf().rotationY(rotY));
        poseStack.m_252781_(new Quaternionf().rotationZ(rotZ));
        if (withSpin) {
            poseStack.m_252781_(new Quaternionf().rotationX(spin));
        }
        poseStack.m_85841_(0.52F, 0.52F, 0.52F);
        poseStack.m_85837_(-0.5, -0.5, -0.3783);
    }

    /**
     * Only the four hand contexts qualify; GUI, ground, head and fixed contexts are left
     * untouched.
     */
    private static boolean isHeldContext(ItemDisplayContext context) {
        return context == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                || context == ItemDisplayContext.THIRD_PERSON_LEFT_HAND
                || context == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                || context == ItemDisplayContext.FIRST_PERSON_LEFT_HAND;
    }
}
