/*
 * Draws the rift lantern item from three separately loaded baked models: a fixed handle, a body
 * that swings about a hinge on the z axis, and an inner crystal that spins about the y axis only
 * while RiftLanternData.isOpen reports the stack open. m_108829_ derives a looping time value and
 * turns it into a swing angle through chainSwingDegrees and into a crystal angle. It then stacks
 * pivot rotations with rotateAround before the body and crystal renderRawModel calls, so the
 * crystal rides along with the swinging body.
 */
package com.galtalin.vault.client;

import com.galtalin.vault.riftlantern.RiftLanternData;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Quaternionf;

public class RiftLanternRenderer extends BlockEntityWithoutLevelRenderer {

    public static final ResourceLocation HANDLE_MODEL =
        new ResourceLocation("arctanias_vault", "item/rift_lantern_static_handle");
    public static final ResourceLocation SWING_BODY_MODEL =
        new ResourceLocation("arctanias_vault", "item/rift_lantern_swing_body");

    private static final ResourceLocation CRYSTAL_MODEL =
        new ResourceLocation("arctanias_vault", "item/rift_lantern_innercrystal");

    /**
     * Pivots are in model units divided by 16 and measured before renderRawModel's half-block
     * offset; for example SWING_PIVOT_X is 8.2 / 16 = 0.5125.
     */
    private static final float SWING_PIVOT_X = 8.2f / 16f;
    private static final float SWING_PIVOT_Y = 16.1f / 16f;
    private static final float SWING_PIVOT_Z = 9.2f / 16f;

    private static final float CRYSTAL_PIVOT_X = 0.5625f;
    private static final float CRYSTAL_PIVOT_Y = 0.31721875f;
    private static final float CRYSTAL_PIVOT_Z = 0.56038314f;

    public RiftLanternRenderer() {
        super(Minecraft.m_91087_().m_167982_(),
              Minecraft.m_91087_().m_167973_());
    }

    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext transformType,
                        PoseStack poseStack, MultiBufferSource buffer,
                        int packedLight, int packedOverlay) {

        Minecraft mc = Minecraft.m_91087_();
        ItemRenderer itemRenderer = mc.m_91291_();

        BakedModel handleModel = mc.m_91304_().getModel(HANDLE_MODEL);
        BakedModel swingBodyModel = mc.m_91304_().getModel(SWING_BODY_MODEL);
        BakedModel crystalModel = mc.m_91304_().getModel(CRYSTAL_MODEL);

        float partialTick = mc.m_91296_();
        // Game ticks, wrapped every 720 ticks (a whole number of both the 80-tick swing loop and
        // the 45-tick crystal turn), plus the partial tick, so the animation moves smoothly
        // between ticks. When mc.f_91073_ is null, only the partial tick remains.
        float time = (mc.f_91073_ == null ? 0.0f : (float) (mc.f_91073_.m_46467_() % 720L)) + partialTick;

        float swingAngle = chainSwingDegrees(time);

        // The handle is drawn before any rotation is added, so it never moves.
        renderRawModel(itemRenderer, stack, handleModel, poseStack, buffer, packedLight, packedOverlay);

        poseStack.m_85836_();
        rotateAround(poseStack, SWING_PIVOT_X, SWING_PIVOT_Y, SWING_PIVOT_Z, swingAngle, 'z');
        renderRawModel(itemRenderer, stack, swingBodyModel, poseStack, buffer, packedLight, packedOverlay);

        // While open the crystal turns 8 degrees per tick, a full 360 degrees every 45 ticks; when
        // closed it stays at 0.
        float crystalAngle = RiftLanternData.isOpen(stack) ? time * 8.0f : 0.0f;
        // No m_85849_ comes between the two rotations, so the crystal gets the swing rotation
        // first and then its own spin.
        poseStack.m_85836_();
        rotateAround(poseStack, CRYSTAL_PIVOT_X, CRYSTAL_PIVOT_Y, CRYSTAL_PIVOT_Z, crystalAngle, 'y');
        renderRawModel(itemRenderer, stack, crystalModel, poseStack, buffer, packedLight, packedOverlay);

        // These two m_85849_ calls balance the two m_85836_ calls above, one for each rotation
        // level.
        poseStack.m_85849_();
        poseStack.m_85849_();
    }

    /**
     * Splits each 80-tick loop (phase = time / 20 mod 4) into four 20-tick legs that ease linearly
     * from 0 to -10, -10 to 5, 5 to -5 and -5 back to 0 degrees, so each leg starts where the last
     * ended. For time 30 the phase is 1.5 and the result is lerp(0.5, -10, 5) = -2.5.
     */
    private static float chainSwingDegrees(float time) {
        float phase = (time / 20.0f) % 4.0f;
        if (phase < 1.0f) return lerp(phase, 0.0f, -10.0f);
        if (phase < 2.0f) return lerp(phase - 1.0f, -10.0f, 5.0f);
        if (phase < 3.0f) return lerp(phase - 2.0f, 5.0f, -5.0f);
        return lerp(phase - 3.0f, -5.0f, 0.0f);
    }

    private static float lerp(float t, float a, float b) {
        return a + (b - a) * t;
    }

    /**
     * Offsets to the pivot, rotates, then offsets back, so the model turns about (px, py, pz)
     * rather than the origin; any axis other than 'y' is treated as z.
     */
    private static void rotateAround(PoseStack poseStack, float px, float py, float pz,
                                     float degrees, char axis) {
        poseStack.m_252880_(px, py, pz);
        float radians = (float) Math.toRadians(degrees);
        if (axis == 'y') {
            poseStack.m_252781_(new Quaternionf().rotationY(radians));
        } else {
            poseStack.m_252781_(new Quaternionf().rotationZ(radians));
        }
        poseStack.m_252880_(-px, -py, -pz);
    }

    /**
     * Adds a 0.5 offset on each axis and renders the given model for the stack with
     * ItemDisplayContext.NONE; the surrounding m_85836_ and m_85849_ keep that offset out of later
     * calls.
     */
    private static void renderRawModel(ItemRenderer itemRenderer, ItemStack stack,
                                       BakedModel model, PoseStack poseStack,
                                       MultiBufferSource buffer, int packedLight, int packedOverlay) {
        poseStack.m_85836_();
        poseStack.m_252880_(0.5f, 0.5f, 0.5f);

        itemRenderer.m_115143_(stack,
            ItemDisplayContext.NONE,
            false,
            poseStack,
            buffer,
            packedLight,
            packedOverlay,
            model);

        poseStack.m_85849_();
    }
}
