/*
 * Draws an animated electric effect over a blade item when it is held in either hand or shown in a
 * fixed display. render checks the display context and the item type, sets blend and depth state,
 * starts a quad buffer and derives a time in seconds from the wall clock, then hands off to
 * drawBladeElectricity. Every drawing helper reduces to drawTubeSegment or drawCuboid, which emit
 * coloured quads through quad and vertex under the current pose matrix. Randomness comes from
 * random01, a pure hash of an integer seed and offset, so a given seed reproduces the same shape.
 * Blade dimensions are written in model pixels and converted to units by modelCoord.
 */
package com.galtalin.arctanianarmor;

import com.galtalin.vault.item.HennisBladeItem;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

/**
 * Holds no instance state: shape data is static and time is passed down as an argument, so the
 * geometry depends only on that time value.
 */
public final class HennisBladeElectricityRenderer {
    private static final double TWO_PI = Math.PI * 2.0D;

    /**
     * Blade centre line and height, converted from pixels: BLADE_Y0 = 5/16 = 0.3125 and BLADE_Y1 =
     * 28.2/16 = 1.7625, so effects that span the blade cover 1.45 units.
     */
    private static final double BLADE_X = modelCoord(7.50D);
    private static final double BLADE_Z = modelCoord(7.45D);
    private static final double BLADE_Y0 = modelCoord(5.00D);
    private static final double BLADE_Y1 = modelCoord(28.20D);

    /**
     * Corners of the blade cross-section: X is 0.40625 or 0.53125 and Z is 0.375 or 0.553125.
     * BLADE_X (0.46875) and BLADE_Z (0.465625) lie strictly between each pair, which the outward
     * sign tests in drawEdgeForks and drawEdgeSparks rely on.
     */
    private static final double EDGE_X_LEFT = modelCoord(6.50D);
    private static final double EDGE_X_RIGHT = modelCoord(8.50D);
    private static final double EDGE_Z_LOW = modelCoord(6.00D);
    private static final double EDGE_Z_HIGH = modelCoord(8.85D);
    /**
     * Unlike the neighbouring constants these stay in pixels and are converted where a strike
     * picks one, giving 0.4275 or 0.51.
     */
    private static final double BLADE_FACE_X_A = 6.84D;
    private static final double BLADE_FACE_X_B = 8.16D;
    /**
     * Box inside which strike impact points are chosen: Y from 0.3875 to 1.65, Z from 0.346875 to
     * 0.584375.
     */
    private static final double STRIKE_Y_MIN = modelCoord(6.20D);
    private static final double STRIKE_Y_MAX = modelCoord(26.40D);
    private static final double STRIKE_Z_MIN = modelCoord(5.55D);
    private static final double STRIKE_Z_MAX = modelCoord(9.35D);

    /**
     * Rows of {x, y, z} in model pixels, ordered by increasing y; drawSerratedBladeEdge converts y
     * and z and replaces the x column with its xFace argument.
     */
    private static final double[][] LOWER_TOOTH_EDGE = new double[][]{
            {7.50D, 5.00D, 6.40D},
            {7.50D, 8.45D, 6.38D},
            {7.50D, 9.71D, 4.56D},
            {7.50D, 10.65D, 6.30D},
            {7.50D, 12.60D, 6.31D},
            {7.50D, 13.71D, 4.56D},
            {7.50D, 14.70D, 6.31D},
            {7.50D, 16.60D, 6.31D},
            {7.50D, 17.71D, 4.56D},
            {7.50D, 18.75D, 6.31D},
            {7.50D, 21.55D, 6.72D},
            {7.50D, 22.20D, 5.84D},
            {7.50D, 23.25D, 6.76D},
            {7.50D, 24.20D, 5.84D},
            {7.50D, 25.15D, 6.78D},
            {7.50D, 26.20D, 5.84D},
            {7.50D, 27.00D, 6.82D}
    };

    /**
     * Same row layout and ordering as LOWER_TOOTH_EDGE, traced along the opposite Z side of the
     * blade.
     */
    private static final double[][] UPPER_TOOTH_EDGE = new double[][]{
            {7.50D, 5.00D, 8.40D},
            {7.50D, 7.55D, 8.48D},
            {7.50D, 9.43D, 10.22D},
            {7.50D, 10.60D, 8.52D},
            {7.50D, 12.45D, 8.52D},
            {7.50D, 13.63D, 10.22D},
            {7.50D, 14.70D, 8.52D},
            {7.50D, 16.55D, 8.52D},
            {7.50D, 17.83D, 10.22D},
            {7.50D, 18.95D, 8.52D},
            {7.50D, 21.30D, 8.54D},
            {7.50D, 22.32D, 9.02D},
            {7.50D, 23.20D, 8.54D},
            {7.50D, 24.32D, 9.02D},
            {7.50D, 25.20D, 8.54D},
            {7.50D, 26.22D, 9.02D},
            {7.50D, 27.00D, 8.04D}
    };

    /**
     * Private so the class is used only through its static render method.
     */
    private HennisBladeElectricityRenderer() {
    }

    /**
     * Draws the effect immediately: it changes global render state, fills the buffer from the
     * Tesselator with quads, and restores state before returning.
     */
    public static void render(ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack pose, MultiBufferSource bufferSource, int light, int overlay) {
        // Any other context, a null stack, or a stack whose m_41720_() result is not a
        // HennisBladeItem draws nothing and leaves render state untouched, because this return
        // comes before any RenderSystem call.
        if (!isVisibleContext(context) || stack == null || !(stack.m_41720_() instanceof HennisBladeItem)) {
            return;
        }

        // This matrix is applied to every vertex in vertex(), so all coordinates below are in the
        // item's model space, where 1.0 equals 16 model pixels.
        Matrix4f matrix = pose.m_85850_().m_252922_();
        // Blending lets alpha fade the glow, culling is off so faces show from both sides, and
        // depthMask(false) stops these translucent quads from writing depth, so overlapping glow
        // layers do not hide each other while depth testing still applies.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.setShader(GameRenderer::m_172811_);

        // QUADS mode expects vertices in groups of four, which quad() supplies; vertex() writes
        // only a position and an RGBA colour, so the format chosen here has to carry exactly
        // those.
        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder buffer = tesselator.m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        // Wall-clock seconds in [0, 100): 1234567 ms leaves 34567 ms, giving time = 34.567. The
        // value restarts at 0 every 100 seconds, and all animation below depends only on it.
        double time = (System.currentTimeMillis() % 100_000L) / 1000.0D;
        drawBladeElectricity(buffer, matrix, time);
        // Called once every quad is in the buffer and before state is restored, so the geometry is
        // handled under the blend and depth settings above.
        tesselator.m_85914_();

        // Puts depth writes, culling and blending back; depth testing is left enabled.
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
    }

    /**
     * True only for the four first- and third-person hand contexts and FIXED; GUI, ground and
     * other contexts get no effect.
     */
    private static boolean isVisibleContext(ItemDisplayContext context) {
        return context == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                || context == ItemDisplayContext.FIRST_PERSON_LEFT_HAND
                || context == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                || context == ItemDisplayContext.THIRD_PERSON_LEFT_HAND
                || context == ItemDisplayContext.FIXED;
    }

    /**
     * Entry point for the effect layers; only the strike layer is drawn from here.
     */
    private static void drawBladeElectricity(BufferBuilder buffer, Matrix4f matrix, double time) {
        drawMiniBladeLightningStrikes(buffer, matrix, time);
    }

    /**
     * Draws up to 22 short bolts hitting the blade faces. Each slot pulses on a phase that cycles
     * 9 times per second, and its geometry comes from a seed built from the current bucket, so
     * positions hold for a ninth of a second and are re-rolled when the bucket advances.
     */
    private static void drawMiniBladeLightningStrikes(BufferBuilder buffer, Matrix4f matrix, double time) {
        int strikeBuckets = 9;
        int activeStrikesPerBucket = 22;
        // Counts ninths of a second: time 34.567 gives floor(311.103) = 311. Since time stays
        // under 100, bucket is at most 899.
        int bucket = (int) Math.floor(time * strikeBuckets);

        for (int strike = 0; strike < activeStrikesPerBucket; strike++) {
            // The 0.41 offset staggers slots: at time*9 = 2.5, slot 0 has phase 0.5 and intensity
            // 1.0 (alpha 225), while slot 1 has phase 0.91 and intensity sin(0.91π) ≈ 0.279 (alpha
            // 62).
            double pulsePhase = fract(time * strikeBuckets + strike * 0.41D);
            double intensity = Math.sin(Math.PI * pulsePhase);
            // Skips slots whose pulse is near its start or end, about the outer 2.5% of the phase
            // on each side, since sin(πp) reaches 0.08 at p ≈ 0.0255.
            if (intensity <= 0.08D) {
                continue;
            }

            // Small multipliers suffice because random01 hashes the seed, and offsets 1 to 8 below
            // draw separate values from it.
            int seed = bucket * 131 + strike * 977;
            // The impact lands on one of the two faces (X 0.4275 or 0.51) at a random height and
            // depth inside the strike box.
            double x = modelCoord(random01(seed, 1) < 0.5D ? BLADE_FACE_X_A : BLADE_FACE_X_B);
            double y = lerp(STRIKE_Y_MIN, STRIKE_Y_MAX, random01(seed, 2));
            double z = lerp(STRIKE_Z_MIN, STRIKE_Z_MAX, random01(seed, 3));
            // The start point is set off from the impact point by ±0.055 to ±0.100 in X, up to
            // ±0.06 in Y, and 0.115 to 0.195 in Z on the side chosen by awaySign, so each bolt
            // comes in from beside the blade.
            double awaySign = random01(seed, 4) < 0.5D ? -1.0D : 1.0D;

            double startX = x + (random01(seed, 5) < 0.5D ? -1.0D : 1.0D) * (0.055D + random01(seed, 6) * 0.045D);
            double startY = y + (random01(seed, 7) - 0.5D) * 0.12D;
            double startZ = z + awaySign * (0.115D + random01(seed, 8) * 0.080D);

            // Bolt alpha follows the pulse, 225 at its peak; the flash is centred on the bolt's
            // end point.
            drawJaggedMiniBolt(buffer, matrix, startX, startY, startZ, x, y, z, 0.026D, clamp255((int) (225.0D * intensity)), seed);
            drawBladeImpactFlash(buffer, matrix, x, y, z, intensity, seed);
        }
    }

    /**
     * Traces the point list as a chain of glowing tubes, one per consecutive pair, so n rows yield
     * n−1 segments and fewer than two rows draw nothing. Z is pushed by edgeSide*0.014 and X comes
     * from xFace with a ±0.001 shimmer.
     */
    private static void drawSerratedBladeEdge(BufferBuilder buffer, Matrix4f matrix, double time, double[][] points, double edgeSide, double xFace, int seed) {
        for (int i = 1; i < points.length; i++) {
            double[] a = points[i - 1];
            double[] b = points[i];
            // pulse runs from 0.68 to 1.0, giving glow alpha 125 to 185 and core alpha 173 to 255;
            // seed shifts the phase so calls with different seeds flicker out of step.
            double pulse = 0.84D + 0.16D * Math.sin(time * 18.0D + i * 1.37D + seed * 2.4D);
            double ax = modelCoord(xFace) + Math.sin(time * 14.0D + i * 0.83D) * 0.001D;
            double ay = modelCoord(a[1]);
            double az = modelCoord(a[2]) + edgeSide * 0.014D;
            double bx = modelCoord(xFace) + Math.sin(time * 15.0D + i * 0.91D) * 0.001D;
            double by = modelCoord(b[1]);
            double bz = modelCoord(b[2]) + edgeSide * 0.014D;
            int glowAlpha = clamp255((int) (185.0D * pulse));
            int coreAlpha = clamp255((int) (255.0D * pulse));
            // Each segment is drawn twice, a wider blue tube and then a thin near-white core along
            // the same line.
            drawTubeSegment(buffer, matrix, ax, ay, az, bx, by, bz, 0.010D, 0, 92, 255, glowAlpha);
            drawTubeSegment(buffer, matrix, ax, ay, az, bx, by, bz, 0.0038D, 238, 255, 255, coreAlpha);

        }
    }

    /**
     * Splits the start-to-end line into 4 segments and offsets the 3 inner joints by hashed noise
     * scaled by wobble and sin(πt), so the bolt is most jagged midway and stays pinned at both
     * ends.
     */
    private static void drawJaggedMiniBolt(BufferBuilder buffer, Matrix4f matrix, double startX, double startY, double startZ, double endX, double endY, double endZ, double wobble, int alpha, int seed) {
        int segments = 4;
        double previousX = startX;
        double previousY = startY;
        double previousZ = startZ;

        for (int i = 1; i <= segments; i++) {
            double t = i / (double) segments;
            double x = lerp(startX, endX, t);
            double y = lerp(startY, endY, t);
            double z = lerp(startZ, endZ, t);
            // The last joint is left in place so the bolt meets its impact point exactly; with
            // wobble 0.026 the middle joint (t = 0.5, scale 1) moves at most ±0.013 per axis.
            if (i < segments) {
                double scale = Math.sin(Math.PI * t);
                x += (random01(seed, 20 + i) - 0.5D) * wobble * scale;
                y += (random01(seed, 30 + i) - 0.5D) * wobble * scale;
                z += (random01(seed, 40 + i) - 0.5D) * wobble * scale;
            }

            // Glow alpha is 62% to 87% of the core alpha, varied per segment through offsets 51 to
            // 54, while offsets 21–23, 31–33 and 41–43 above keep each axis's noise separate.
            drawTubeSegment(buffer, matrix, previousX, previousY, previousZ, x, y, z, 0.009D, 0, 86, 255, clamp255((int) (alpha * (0.62D + 0.25D * random01(seed, 50 + i)))));
            drawTubeSegment(buffer, matrix, previousX, previousY, previousZ, x, y, z, 0.0030D, 238, 255, 255, alpha);
            // Each segment starts where the previous one ended, which keeps the chain continuous.
            previousX = x;
            previousY = y;
            previousZ = z;
        }
    }

    /**
     * Draws a small star centred on the impact point: blue strokes along Y and Z, a white diagonal
     * in the XY plane, and in about 52% of cases a second white diagonal in YZ. At full intensity
     * size is 0.035 with alphas 140 and 245; near the 0.08 cut-off size is about 0.0166 with
     * alphas near 11 and 19.
     */
    private static void drawBladeImpactFlash(BufferBuilder buffer, Matrix4f matrix, double x, double y, double z, double intensity, int seed) {
        double size = 0.015D + 0.020D * intensity;
        int soft = clamp255((int) (140.0D * intensity));
        int hot = clamp255((int) (245.0D * intensity));
        drawTubeSegment(buffer, matrix, x, y - size, z, x, y + size, z, 0.0040D, 0, 95, 255, soft);
        drawTubeSegment(buffer, matrix, x, y, z - size, x, y, z + size, 0.0040D, 0, 95, 255, soft);
        drawTubeSegment(buffer, matrix, x - size * 0.55D, y - size * 0.45D, z, x + size * 0.55D, y + size * 0.45D, z, 0.0030D, 238, 255, 255, hot);
        if (random01(seed, 60) > 0.48D) {
            drawTubeSegment(buffer, matrix, x, y - size * 0.48D, z - size * 0.70D, x, y + size * 0.48D, z + size * 0.70D, 0.0025D, 238, 255, 255, hot);
        }
    }

    /**
     * Runs one wavy line of 34 segments along the full blade height at the given Z edge; zPush
     * sets how far (0.030 to 0.040 times zPush) and in which direction the line stands off that
     * edge.
     */
    private static void drawContinuousBladeEdge(BufferBuilder buffer, Matrix4f matrix, double time, double zEdge, double zPush, int seed) {
        int segments = 34;
        double prevX = 0.0D;
        double prevY = 0.0D;
        double prevZ = 0.0D;
        // hasPrev skips drawing at i = 0, so 35 sampled points give 34 segments and the zero
        // starting values are never drawn.
        boolean hasPrev = false;

        for (int i = 0; i <= segments; i++) {
            double t = i / (double) segments;
            double wobble = Math.sin(time * 10.0D + i * 1.33D + seed * 2.0D);
            double detail = Math.sin(time * 24.0D + i * 2.71D + seed * 0.8D);
            double x = BLADE_X + wobble * 0.018D + detail * 0.007D;
            double y = BLADE_Y0 + (BLADE_Y1 - BLADE_Y0) * t;
            double z = zEdge + zPush * (0.030D + 0.010D * Math.abs(detail));
            // envelope is 0.78 at the ends and 1.0 mid-blade, and charge runs 0.44 to 1.0; when
            // both are at their peak, soft is 120 and hot is 245.
            double envelope = 0.78D + 0.22D * Math.sin(Math.PI * t);
            double charge = 0.72D + 0.28D * Math.sin(time * 18.0D + i * 0.77D + seed);

            if (hasPrev) {
                int soft = clamp255((int) (120.0D * envelope * charge));
                int hot = clamp255((int) (245.0D * envelope * charge));
                drawTubeSegment(buffer, matrix, prevX, prevY, prevZ, x, y, z, 0.011D, 0, 82, 255, soft);
                drawTubeSegment(buffer, matrix, prevX, prevY, prevZ, x, y, z, 0.0040D, 238, 255, 255, hot);
            }

            prevX = x;
            prevY = y;
            prevZ = z;
            hasPrev = true;
        }
    }

    /**
     * Draws four thin boxes, 0.02 across in X and Z, each spanning the whole blade height (centre
     * 1.0375, half-height 0.725) on one corner line; alpha breathes between 32 and 52.
     */
    private static void drawEdgeRailGlow(BufferBuilder buffer, Matrix4f matrix, double time) {
        double centerY = (BLADE_Y0 + BLADE_Y1) * 0.5D;
        double halfY = (BLADE_Y1 - BLADE_Y0) * 0.5D;
        double pulse = 0.5D + 0.5D * Math.sin(time * 8.0D);
        int alpha = clamp255((int) (32.0D + 20.0D * pulse));
        drawCuboid(buffer, matrix, EDGE_X_LEFT, centerY, EDGE_Z_LOW, 0.010D, halfY, 0.010D, 0, 118, 255, alpha);
        drawCuboid(buffer, matrix, EDGE_X_RIGHT, centerY, EDGE_Z_LOW, 0.010D, halfY, 0.010D, 0, 118, 255, alpha);
        drawCuboid(buffer, matrix, EDGE_X_LEFT, centerY, EDGE_Z_HIGH, 0.010D, halfY, 0.010D, 0, 118, 255, alpha);
        drawCuboid(buffer, matrix, EDGE_X_RIGHT, centerY, EDGE_Z_HIGH, 0.010D, halfY, 0.010D, 0, 118, 255, alpha);
    }

    /**
     * (outwardX, outwardZ) is the direction away from the blade: points move 0.012 to 0.044 along
     * it and up to 0.020 across it along (outwardZ, −outwardX), with the X part of that sideways
     * move cut to 42%. The vector's length scales both offsets.
     */
    private static void drawEdgeLightning(BufferBuilder buffer, Matrix4f matrix, double time, double centerX, double centerZ, double outwardX, double outwardZ, int seed) {
        int segments = 18;
        double prevX = 0.0D;
        double prevY = 0.0D;
        double prevZ = 0.0D;
        boolean hasPrev = false;

        for (int i = 0; i <= segments; i++) {
            double t = i / (double) segments;
            double signal = Math.sin(time * 18.0D + i * 2.31D + seed * 1.77D);
            double crackle = Math.sin(time * 5.8D + t * 19.0D + seed);
            double y = BLADE_Y0 + (BLADE_Y1 - BLADE_Y0) * t;
            double outward = 0.012D + 0.032D * Math.abs(signal);
            double sideways = 0.020D * crackle;
            double x = centerX + outwardX * outward + outwardZ * sideways * 0.42D;
            double z = centerZ + outwardZ * outward - outwardX * sideways;
            // Tips fade to 55%, so alpha runs from 82 soft and 134 hot at the ends to 150 and 245
            // mid-blade.
            double envelope = 0.55D + 0.45D * Math.sin(Math.PI * t);

            if (hasPrev) {
                int soft = clamp255((int) (150.0D * envelope));
                int hot = clamp255((int) (245.0D * envelope));
                drawTubeSegment(buffer, matrix, prevX, prevY, prevZ, x, y, z, 0.014D, 0, 76, 255, soft);
                drawTubeSegment(buffer, matrix, prevX, prevY, prevZ, x, y, z, 0.005D, 236, 255, 255, hot);
            }

            prevX = x;
            prevY = y;
            prevZ = z;
            hasPrev = true;
        }
    }

    /**
     * Works like drawEdgeLightning but sits further out (0.055 to 0.085) and is broken into
     * pieces: a segment is drawn only while arcGate exceeds 0.28.
     */
    private static void drawOuterEdgeLightning(BufferBuilder buffer, Matrix4f matrix, double time, double centerX, double centerZ, double outwardX, double outwardZ, int seed) {
        int segments = 16;
        double prevX = 0.0D;
        double prevY = 0.0D;
        double prevZ = 0.0D;
        boolean hasPrev = false;

        for (int i = 0; i <= segments; i++) {
            double t = i / (double) segments;
            double arcGate = 0.5D + 0.5D * Math.sin(time * 10.5D + i * 1.87D + seed * 2.4D);
            double signal = Math.sin(time * 22.0D + i * 2.71D + seed * 1.19D);
            double y = BLADE_Y0 + (BLADE_Y1 - BLADE_Y0) * t;
            double outward = 0.055D + 0.030D * Math.abs(signal);
            double sideways = 0.018D * Math.sin(time * 15.0D + i * 3.2D + seed);
            double x = centerX + outwardX * outward + outwardZ * sideways * 0.35D;
            double z = centerZ + outwardZ * outward - outwardX * sideways;

            // The previous point still advances on gated-out steps, so a gap stays open instead of
            // being bridged by one long segment.
            if (hasPrev && arcGate > 0.28D) {
                double envelope = 0.62D + 0.38D * Math.sin(Math.PI * t);
                int soft = clamp255((int) (115.0D * envelope));
                int hot = clamp255((int) (235.0D * envelope));
                drawTubeSegment(buffer, matrix, prevX, prevY, prevZ, x, y, z, 0.010D, 0, 78, 255, soft);
                drawTubeSegment(buffer, matrix, prevX, prevY, prevZ, x, y, z, 0.0035D, 238, 255, 255, hot);
            }

            prevX = x;
            prevY = y;
            prevZ = z;
            hasPrev = true;
        }
    }

    /**
     * Twelve short forks climb the four corner lines, picking corners by i & 3: 0 is left X with
     * low Z, 1 right/low, 2 left/high, 3 right/high. Each scrolls upward at 0.19 of the blade
     * height per second and wraps.
     */
    private static void drawEdgeForks(BufferBuilder buffer, Matrix4f matrix, double time) {
        for (int i = 0; i < 12; i++) {
            int cornerIndex = i & 3;
            double t = (i / 12.0D + time * 0.19D) % 1.0D;
            double y = BLADE_Y0 + (BLADE_Y1 - BLADE_Y0) * t;
            double startX = cornerIndex == 0 || cornerIndex == 2 ? EDGE_X_LEFT : EDGE_X_RIGHT;
            double startZ = cornerIndex < 2 ? EDGE_Z_LOW : EDGE_Z_HIGH;
            // The signs point away from the blade centre: left X 0.40625 is below BLADE_X, so dirX
            // is −1; low Z 0.375 is below BLADE_Z, so dirZ is −1; the right and high corners get
            // +1.
            double dirX = startX < BLADE_X ? -1.0D : 1.0D;
            double dirZ = startZ < BLADE_Z ? -1.0D : 1.0D;
            double pulse = 0.5D + 0.5D * Math.sin(time * 23.0D + i * 1.9D);
            // pulse trades reach between the axes: X reach rises from 0.060 to 0.090 as Z reach
            // falls from 0.105 to 0.060.
            double endX = startX + dirX * (0.060D + 0.030D * pulse);
            double endZ = startZ + dirZ * (0.060D + 0.045D * (1.0D - pulse));
            double endY = y + Math.sin(time * 9.0D + i) * 0.035D;
            // Alpha is 0 at the bottom of the scroll, where drawTubeSegment drops the fork, and
            // 205 mid-blade.
            int alpha = clamp255((int) (205.0D * Math.sin(Math.PI * t)));
            drawTubeSegment(buffer, matrix, startX, y, startZ, endX, endY, endZ, 0.010D, 0, 96, 255, alpha);
            drawTubeSegment(buffer, matrix, startX, y, startZ, endX, endY, endZ, 0.0040D, 242, 255, 255, alpha);
        }
    }

    /**
     * Twenty-two cubes hover 0.022 to 0.040 outside the corner lines, using the same corner cycle
     * and outward signs as drawEdgeForks; even i are near-white (236, 255, 255) and odd i are blue
     * (0, 132, 255).
     */
    private static void drawEdgeSparks(BufferBuilder buffer, Matrix4f matrix, double time) {
        for (int i = 0; i < 22; i++) {
            int cornerIndex = i & 3;
            // The (i % 5)*0.019 term breaks up the even 1/22 spacing; time is non-negative, so %
            // 1.0 keeps t in [0, 1).
            double t = (i / 22.0D + time * 0.29D + (i % 5) * 0.019D) % 1.0D;
            double y = BLADE_Y0 + (BLADE_Y1 - BLADE_Y0) * t;
            double baseX = cornerIndex == 0 || cornerIndex == 2 ? EDGE_X_LEFT : EDGE_X_RIGHT;
            double baseZ = cornerIndex < 2 ? EDGE_Z_LOW : EDGE_Z_HIGH;
            double dirX = baseX < BLADE_X ? -1.0D : 1.0D;
            double dirZ = baseZ < BLADE_Z ? -1.0D : 1.0D;
            double jitter = Math.sin(time * 14.0D + i * 2.4D);
            // Cube half-size is 0.009 to 0.019, an edge length of 0.018 to 0.038.
            double s = 0.009D + 0.010D * Math.abs(jitter);
            int alpha = clamp255((int) (220.0D * Math.sin(Math.PI * t)));
            double x = baseX + dirX * (0.022D + 0.018D * Math.abs(jitter));
            double z = baseZ + dirZ * (0.022D + 0.018D * Math.abs(Math.cos(time + i)));
            drawCuboid(buffer, matrix, x, y, z, s, s, s, (i & 1) == 0 ? 236 : 0, (i & 1) == 0 ? 255 : 132, 255, alpha);
        }
    }

    /**
     * Stacks 9 translucent boxes along the blade core, each with a smaller, brighter box inside
     * it.
     */
    private static void drawBladeGlow(BufferBuilder buffer, Matrix4f matrix, double time) {
        int bands = 9;
        for (int i = 0; i < bands; i++) {
            // Band centres sit in the middle of each ninth: i = 0 gives t = 1/18 and y ≈ 0.393.
            // halfY is 0.54 of a band height (≈ 0.161), so neighbouring bands overlap by 0.08 of a
            // band.
            double t = (i + 0.5D) / bands;
            double wave = 0.5D + 0.5D * Math.sin(time * 7.0D + i * 0.86D);
            double y = BLADE_Y0 + (BLADE_Y1 - BLADE_Y0) * t;
            double halfY = ((BLADE_Y1 - BLADE_Y0) / bands) * 0.54D;
            double taper = 0.72D + 0.28D * Math.sin(Math.PI * t);
            double xHalf = 0.034D + 0.020D * wave;
            // taper is 0.72 at the ends and 1.0 at mid-blade, so the glow is deepest in Z at the
            // middle.
            double zHalf = (0.086D + 0.024D * wave) * taper;
            int alpha = clamp255((int) (40.0D + 30.0D * wave));
            drawCuboid(buffer, matrix, BLADE_X, y, BLADE_Z, xHalf, halfY, zHalf, 24, 170, 255, alpha);
            // Inner alpha is 46% of the outer, so 40 to 70 becomes 18 to 32; no clamp is needed
            // because the outer alpha is at most 70.
            drawCuboid(buffer, matrix, BLADE_X, y, BLADE_Z, xHalf * 0.48D, halfY * 0.96D, zHalf * 0.46D, 214, 250, 255, (int) (alpha * 0.46D));
        }
    }

    /**
     * Winds a 22-segment helix 3.15 turns around the blade from bottom to top, on an ellipse wider
     * in Z (0.092 to 0.144) than in X (0.042 to 0.082), shrunk to 62% at both ends by radiusPulse.
     * side changes the spin rate (4.3 + 0.17*side rad/s) and phase, so arcs with different side
     * values drift apart.
     */
    private static void drawCoilingArc(BufferBuilder buffer, Matrix4f matrix, double time, double centerAngle, int side) {
        int segments = 22;
        double prevX = 0.0D;
        double prevY = 0.0D;
        double prevZ = 0.0D;
        boolean hasPrev = false;

        for (int i = 0; i <= segments; i++) {
            double t = i / (double) segments;
            double wrap = Math.sin(Math.PI * t);
            double angle = centerAngle + t * TWO_PI * 3.15D + time * (4.3D + side * 0.17D);
            double y = BLADE_Y0 + (BLADE_Y1 - BLADE_Y0) * t;
            double sideNoise = Math.sin(time * 11.0D + i * 1.73D + side) * 0.018D;
            double radiusPulse = 0.62D + 0.38D * wrap;
            double x = BLADE_X + Math.cos(angle) * ((0.062D + 0.020D * Math.sin(time * 4.0D + side)) * radiusPulse) + sideNoise * 0.35D;
            double z = BLADE_Z + Math.sin(angle) * ((0.118D + 0.026D * Math.cos(time * 3.7D + side)) * radiusPulse) + sideNoise;

            if (hasPrev) {
                // Both alphas stay above zero at the tips: soft 59 and hot 129 at the ends, 142
                // and 235 midway.
                int soft = clamp255((int) (142.0D * (0.42D + 0.58D * wrap)));
                int hot = clamp255((int) (235.0D * (0.55D + 0.45D * wrap)));
                drawTubeSegment(buffer, matrix, prevX, prevY, prevZ, x, y, z, 0.016D, 24, 95, 255, soft);
                drawTubeSegment(buffer, matrix, prevX, prevY, prevZ, x, y, z, 0.007D, 232, 255, 255, hot);
            }

            prevX = x;
            prevY = y;
            prevZ = z;
            hasPrev = true;
        }
    }

    /**
     * Draws an 8-segment zigzag whose joints flip between −X and +X of BLADE_X by the parity of i
     * + side, while Z swings ±0.145 on a sine; each step of side raises the start height by 0.15.
     */
    private static void drawJaggedSideArc(BufferBuilder buffer, Matrix4f matrix, double time, double angle, int side) {
        int segments = 8;
        double startY = 0.08D + side * 0.15D;
        double span = 0.26D;
        double prevX = 0.0D;
        double prevY = 0.0D;
        double prevZ = 0.0D;
        boolean hasPrev = false;

        for (int i = 0; i <= segments; i++) {
            double t = i / (double) segments;
            // This y is an absolute coordinate in [0, 1), not a fraction of the blade span: startY
            // plus up to 0.26, rising 0.10 per second, taken modulo 1.
            double y = (startY + span * t + time * 0.10D) % 1.0D;
            double flicker = Math.sin(time * 16.0D + i * 2.9D + side);
            double inward = ((i + side) & 1) == 0 ? -1.0D : 1.0D;
            double x = BLADE_X + inward * (0.045D + 0.026D * Math.abs(flicker));
            double z = BLADE_Z + Math.sin(angle + t * TWO_PI * 1.35D + time * 6.0D) * 0.145D;

            if (hasPrev) {
                // Alpha follows sin(πt), for example 210 for the segment ending at the middle
                // joint (t = 0.5).
                double arc = Math.sin(Math.PI * t);
                int alpha = clamp255((int) (210.0D * arc));
                drawTubeSegment(buffer, matrix, prevX, prevY, prevZ, x, y, z, 0.012D, 0, 78, 255, alpha);
                drawTubeSegment(buffer, matrix, prevX, prevY, prevZ, x, y, z, 0.005D, 245, 255, 255, alpha);
            }

            prevX = x;
            prevY = y;
            prevZ = z;
            hasPrev = true;
        }
    }

    /**
     * Twenty-six cubes orbit and climb the blade core; each index advances the angle by 2.399963
     * rad so neighbours land far apart, and fade = sin(πt) increases radius, size and alpha toward
     * mid-blade.
     */
    private static void drawElectricSparks(BufferBuilder buffer, Matrix4f matrix, double time) {
        for (int i = 0; i < 26; i++) {
            double t = (i / 26.0D + time * 0.24D + (i % 6) * 0.017D) % 1.0D;
            double fade = Math.sin(Math.PI * t);
            double angle = i * 2.399963D + time * 8.0D;
            double y = BLADE_Y0 + (BLADE_Y1 - BLADE_Y0) * t + Math.sin(time * 12.0D + i) * 0.015D;
            double x = BLADE_X + Math.cos(angle) * ((0.045D + 0.064D * fade));
            // Z uses angle*0.88, so the Z and X cycles drift out of step and the path does not
            // close into an ellipse.
            double z = BLADE_Z + Math.sin(angle * 0.88D) * (0.088D + 0.050D * fade);
            double s = 0.010D + 0.012D * fade;
            // Colours alternate by parity, near-white (232, 255, 255) for even i and blue (0, 126,
            // 255) for odd i.
            drawCuboid(buffer, matrix, x, y, z, s, s, s, (i & 1) == 0 ? 232 : 0, (i & 1) == 0 ? 255 : 126, 255, clamp255((int) (225.0D * fade)));
        }
    }

    /**
     * Builds an axis-aligned box from a centre and half extents as six quads (+Z, −Z, −X, +X, +Y,
     * −Y faces); a non-positive alpha or half extent draws nothing. Face winding does not matter
     * here because render disables culling.
     */
    private static void drawCuboid(BufferBuilder buffer, Matrix4f matrix, double cx, double cy, double cz, double hx, double hy, double hz, int r, int g, int b, int a) {
        if (a <= 0 || hx <= 0.0D || hy <= 0.0D || hz <= 0.0D) {
            return;
        }

        double x0 = cx - hx;
        double x1 = cx + hx;
        double y0 = cy - hy;
        double y1 = cy + hy;
        double z0 = cz - hz;
        double z1 = cz + hz;

        quad(buffer, matrix, x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1, r, g, b, a);
        quad(buffer, matrix, x1, y0, z0, x0, y0, z0, x0, y1, z0, x1, y1, z0, r, g, b, a);
        quad(buffer, matrix, x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0, r, g, b, a);
        quad(buffer, matrix, x1, y0, z1, x1, y0, z0, x1, y1, z0, x1, y1, z1, r, g, b, a);
        quad(buffer, matrix, x0, y1, z1, x1, y1, z1, x1, y1, z0, x0, y1, z0, r, g, b, a);
        quad(buffer, matrix, x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1, r, g, b, a);
    }

    /**
     * Builds a square-section prism from a to b with no end caps: four corners at ±u and ±v around
     * each end, each at distance radius from the axis, joined by four side quads.
     */
    private static void drawTubeSegment(BufferBuilder buffer, Matrix4f matrix, double ax, double ay, double az, double bx, double by, double bz, double radius, int r, int g, int b, int a) {
        double dx = bx - ax;
        double dy = by - ay;
        double dz = bz - az;
        double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Segments shorter than 0.0001 have no stable direction and are dropped, as are zero-alpha
        // ones, so callers can pass a faded-out alpha of 0 directly.
        if (length <= 0.0001D || a <= 0) {
            return;
        }

        double tx = dx / length;
        double ty = dy / length;
        double tz = dz / length;

        // First side axis lies in the horizontal plane, perpendicular to the segment; falls back to +X for vertical segments
        double uxRaw = -tz;
        double uyy = 0.0D;
        double uzRaw = tx;
        double uLen = Math.sqrt(uxRaw * uxRaw + uzRaw * uzRaw);
        double uxx;
        double uzz;
        if (uLen <= 0.0001D) {
            uxx = 1.0D;
            uzz = 0.0D;
        } else {
            uxx = uxRaw / uLen;
            uzz = uzRaw / uLen;
        }

        // v = t × u is perpendicular to both; for a straight-up segment t = (0,1,0), u = (1,0,0),
        // so v = (0,0,−1).
        double vxx = ty * uzz - tz * uyy;
        double vyy = tz * uxx - tx * uzz;
        double vzz = tx * uyy - ty * uxx;
        double vLen = Math.sqrt(vxx * vxx + vyy * vyy + vzz * vzz);
        if (vLen <= 0.0001D) {
            return;
        }
        vxx /= vLen;
        vyy /= vLen;
        vzz /= vLen;

        // Corners a0, a3, a6 and a9 lie at +u, +v, −u and −v around the start; b0 to b11 repeat
        // them at the end, so matching indices line up along the tube.
        double a0 = ax + uxx * radius;
        double a1 = ay + uyy * radius;
        double a2 = az + uzz * radius;
        double a3 = ax + vxx * radius;
        double a4 = ay + vyy * radius;
        double a5 = az + vzz * radius;
        double a6 = ax - uxx * radius;
        double a7 = ay - uyy * radius;
        double a8 = az - uzz * radius;
        double a9 = ax - vxx * radius;
        double a10 = ay - vyy * radius;
        double a11 = az - vzz * radius;

        double b0 = bx + uxx * radius;
        double b1 = by + uyy * radius;
        double b2 = bz + uzz * radius;
        double b3 = bx + vxx * radius;
        double b4 = by + vyy * radius;
        double b5 = bz + vzz * radius;
        double b6 = bx - uxx * radius;
        double b7 = by - uyy * radius;
        double b8 = bz - uzz * radius;
        double b9 = bx - vxx * radius;
        double b10 = by - vyy * radius;
        double b11 = bz - vzz * radius;

        // Each quad joins one pair of neighbouring corners at both ends; the last one wraps from
        // −v back to +u to close the tube.
        quad(buffer, matrix, a0, a1, a2, b0, b1, b2, b3, b4, b5, a3, a4, a5, r, g, b, a);
        quad(buffer, matrix, a3, a4, a5, b3, b4, b5, b6, b7, b8, a6, a7, a8, r, g, b, a);
        quad(buffer, matrix, a6, a7, a8, b6, b7, b8, b9, b10, b11, a9, a10, a11, r, g, b, a);
        quad(buffer, matrix, a9, a10, a11, b9, b10, b11, b0, b1, b2, a0, a1, a2, r, g, b, a);
    }

    /**
     * Writes four vertices in the given order, matching the QUADS mode set in render.
     */
    private static void quad(BufferBuilder buffer, Matrix4f matrix, double x1, double y1, double z1, double x2, double y2, double z2, double x3, double y3, double z3, double x4, double y4, double z4, int r, int g, int b, int a) {
        vertex(buffer, matrix, x1, y1, z1, r, g, b, a);
        vertex(buffer, matrix, x2, y2, z2, r, g, b, a);
        vertex(buffer, matrix, x3, y3, z3, r, g, b, a);
        vertex(buffer, matrix, x4, y4, z4, r, g, b, a);
    }

    /**
     * Transforms the position by the pose matrix and narrows it to float; callers pass colour
     * channels in the 0 to 255 range.
     */
    private static void vertex(BufferBuilder buffer, Matrix4f matrix, double x, double y, double z, int r, int g, int b, int a) {
        buffer.m_252986_(matrix, (float) x, (float) y, (float) z).m_6122_(r, g, b, a).m_5752_();
    }

    /**
     * Gives the fractional part rounded toward minus infinity: fract(2.91) = 0.91 and fract(−0.25)
     * = 0.75.
     */
    private static double fract(double value) {
        return value - Math.floor(value);
    }

    /**
     * Unclamped, so t outside [0, 1] extrapolates; with t from random01 the result stays between a
     * and b.
     */
    private static double lerp(double a, double b, double t) {
        return a + (b - a) * t;
    }

    /**
     * Deterministic integer hash: the multiplications wrap on overflow, the xor-shifts fold high
     * bits down, and masking the sign bit gives 0 to Integer.MAX_VALUE, so the result lies in [0,
     * 1] inclusive. The same seed and offset return the same value, which keeps a strike's shape
     * fixed within a bucket.
     */
    private static double random01(int seed, int offset) {
        int value = seed * 1103515245 + offset * 12345;
        value ^= value >>> 16;
        value *= 1274126177;
        value ^= value >>> 13;
        value *= 668265263;
        value ^= value >>> 16;
        int positive = value & Integer.MAX_VALUE;
        return positive / (double) Integer.MAX_VALUE;
    }

    /**
     * Converts model pixels to units, 16 pixels to 1.0; for example 7.50 becomes 0.46875.
     */
    private static double modelCoord(double value) {
        return value / 16.0D;
    }

    /**
     * Limits to [0, 255]: (int)(225 * 0.279) = 62 passes through, and a negative result becomes 0.
     */
    private static int clamp255(int value) {
        return value < 0 ? 0 : Math.min(value, 255);
    }
}
