/*
 * Draws a small translucent droplet on one item while it is held in a first- or third-person hand.
 * render checks the display context and the item's runtime class name, then picks one of ten fixed
 * anchors from the wall clock. It emits two crossed coloured quads there through the Tesselator,
 * and drawDroplet, quad and vertex turn that centre point into eight transformed, coloured
 * vertices.
 */
package com.galtalin.vault.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

public final class ScoobsRiptideItemDripRenderer {
    private static final String SCOOBS_CLASS = "com.galtalin.vault.item.ScoobsRiptideItem";
    /**
     * Anchor points in the item's model space, visited by render in array order.
     */
    private static final double[][] ANCHORS = new double[][]{{0.5D, -0.46875D, 0.45D}, {0.5D, -0.0625D, 0.45D}, {0.5D, 0.34375D, 0.45D}, {0.5D, 0.78125D, 0.45D}, {0.5D, 1.13125D, 0.4375D}, {0.5D, 1.46875D, 0.025D}, {0.5D, 1.46875D, 0.4D}, {0.5D, 1.46875D, 0.84375D}, {0.409375D, 1.10625D, 0.4375D}, {0.590625D, 1.10625D, 0.4375D}};

    private ScoobsRiptideItemDripRenderer() {
    }

    public static void render(ItemStack stack, ItemDisplayContext mode, boolean leftHand, PoseStack pose, MultiBufferSource buffer, int light, int overlay) {
        if (stack == null || mode == null || !isHeldContext(mode) || !isScoobs(stack)) {
            return;
        }
        long now = System.currentTimeMillis();
        // Cycle through the anchors every 250 ms, sliding the droplet down within each step
        int anchor = (int)(now / 250L % (long)ANCHORS.length);
        // t runs from 0 up to just under 1 within each 250 ms step and lowers the droplet by up to
        // 0.018. For now = 1234567 the step index is 4938 mod 10 = 8 and t = 67 / 250 = 0.268, so
        // the droplet sits at anchor 8 lowered by about 0.0048.
        double t = (double)(now % 250L) / 250.0D;
        double[] a = ANCHORS[anchor];
        Matrix4f mat = pose.m_85850_().m_252922_();
        // Blending lets the alpha of 145 show through, disabled culling keeps both faces of each
        // quad visible, and depth writes are off while drawing; afterwards depth writes and
        // culling are switched on and blending off.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        RenderSystem.depthMask(false);
        RenderSystem.setShader(GameRenderer::m_172811_);
        Tesselator tess = Tesselator.m_85913_();
        BufferBuilder bb = tess.m_85915_();
        // In QUADS mode every four vertices make one face; drawDroplet supplies eight, and
        // m_85914_ ends the batch before the render state is reset.
        bb.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        drawDroplet(bb, mat, a[0], a[1] - 0.018D * t, a[2]);
        tess.m_85914_();
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
    }

    /**
     * Matches only this exact class name, so subclasses are rejected; any Throwable counts as no
     * match.
     */
    private static boolean isScoobs(ItemStack stack) {
        try {
            Item item = stack.m_41720_();
            return item != null && "com.galtalin.vault.item.ScoobsRiptideItem".equals(item.getClass().getName());
        } catch (Throwable e) {
            return false;
        }
    }

    private static boolean isHeldContext(ItemDisplayContext mode) {
        return mode == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND || mode == ItemDisplayContext.FIRST_PERSON_LEFT_HAND || mode == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND || mode == ItemDisplayContext.THIRD_PERSON_LEFT_HAND;
    }

    /**
     * Two crossed rectangles, one in the x-y plane and one in the z-y plane, each 0.02 wide and
     * 0.052 tall, centred on (x, y, z) and coloured (70, 150, 255) at alpha 145.
     */
    private static void drawDroplet(BufferBuilder bb, Matrix4f mat, double x, double y, double z) {
        double w = 0.01D;
        double h = 0.026D;
        int a = 145;
        int r = 70;
        int g = 150;
        int b = 255;
        quad(bb, mat, x - w, y - h, z, x + w, y - h, z, x + w, y + h, z, x - w, y + h, z, r, g, b, a);
        quad(bb, mat, x, y - h, z - w, x, y - h, z + w, x, y + h, z + w, x, y + h, z - w, r, g, b, a);
    }

    private static void quad(BufferBuilder bb, Matrix4f m, double x1, double y1, double z1, double x2, double y2, double z2, double x3, double y3, double z3, double x4, double y4, double z4, int r, int g, int b, int a) {
        vertex(bb, m, x1, y1, z1, r, g, b, a);
        vertex(bb, m, x2, y2, z2, r, g, b, a);
        vertex(bb, m, x3, y3, z3, r, g, b, a);
        vertex(bb, m, x4, y4, z4, r, g, b, a);
    }

    /**
     * Each vertex is transformed by the pose matrix, given its colour and closed with m_5752_
     * before the next one starts.
     */
    private static void vertex(BufferBuilder bb, Matrix4f m, double x, double y, double z, int r, int g, int b, int a) {
        VertexConsumer vc = bb.m_252986_(m, (float)x, (float)y, (float)z);
        vc.m_6122_(r, g, b, a);
        vc.m_5752_();
    }
}
