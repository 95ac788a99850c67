/*
 * Draws an animated, fading purple flame skin over one sword item while it is held in a hand
 * context, for a 7600 ms window after a recorded start time. render rejects other contexts and
 * items, then takes the start time from the stack's tag or, failing that, from a static field read
 * by reflection. It turns the elapsed time into a visibility factor and sets blend and depth
 * state. It then fills one QUADS buffer of position-and-colour vertices through
 * drawPurpleVoidflameSheath, draws it and resets the state. Every shape helper works in model
 * units (pixels divided by 16) under the supplied pose and ends in quad and vertex, so each
 * primitive adds exactly four vertices. No animation state is kept: positions, sizes and alphas
 * are recomputed each frame from the elapsed seconds and per-shape phase offsets.
 */
package com.galtalin.arctanianarmor;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.lang.reflect.Field;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

/**
 * Has only static members and constants, so nothing carries over between frames; each render call
 * rebuilds the whole effect from the clock and the stack.
 */
public final class DevilSwordConinItemSpaceLavaRenderer {

    private static final String PATCH_MARKER = "conin_item_space_full_blade_purple_flame_cover_20260612";

    /**
     * NBT key whose long value is read as the effect's start time. It is only ever compared with
     * System.currentTimeMillis, so whatever writes it must use that same epoch-millisecond clock.
     */
    private static final String TRIGGER_TAG = "DevilSwordConinBladeFlame";

    /**
     * Length of the effect window in milliseconds. Both the age test in activeStarted and
     * rawProgress in render use it, so changing it also stretches the fade-out, which covers the
     * last 22% of the window (1672 ms at 7600).
     */
    private static final long EFFECT_MS = 7600L;
    private static final double TWO_PI = Math.PI * 2.0D;

    /**
     * Private so the class cannot be instantiated; callers use the static render method.
     */
    private DevilSwordConinItemSpaceLavaRenderer() {}

    /**
     * Per-render entry point. The effect is built in the shared Tesselator buffer and drawn before
     * this method returns, not queued into the passed MultiBufferSource, so it happens at the
     * moment the caller invokes it within its own item rendering.
     */
    public static void render(ItemStack stack,
                              ItemDisplayContext displayContext,
                              boolean leftHand,
                              PoseStack poseStack,
                              MultiBufferSource buffers,
                              int packedLight,
                              int packedOverlay) {
        // Cheap rejections run first: any context other than the four hand contexts, a null stack,
        // or a stack whose m_41720_ result is not, by reference, the registered DEVIL_SWORD_CONIN
        // entry returns before any clock or tag work.
        if (!isHeldContext(displayContext) || stack == null || stack.m_41720_() != ArctanianBattleaxeRegistration.DEVIL_SWORD_CONIN.get()) {
            return;
        }

        // One clock read is shared by the window test and the elapsed time, so both see the same
        // instant.
        long now = System.currentTimeMillis();
        long startedAt = activeStarted(stack, now);
        // activeStarted returns 0 when neither source has a start inside the window, which is what
        // ends the effect.
        if (startedAt <= 0L) {
            return;
        }

        // Elapsed milliseconds as a double, so the divisions below are not integer divisions.
        double elapsed = now - startedAt;
        // Example: 3800 ms into the window gives rawProgress 0.5. fadeIn reaches 1 after 220 ms.
        // fadeOut stays at 1 until rawProgress passes 0.78 and then falls linearly to 0 at the end
        // of the window.
        double rawProgress = clamp(elapsed / (double) EFFECT_MS, 0.0D, 1.0D);
        double fadeIn = clamp(elapsed / 220.0D, 0.0D, 1.0D);
        double fadeOut = clamp((1.0D - rawProgress) / 0.22D, 0.0D, 1.0D);
        // smooth flattens both ramps at their ends. At elapsed 110 ms, fadeIn is 0.5, smooth gives
        // 0.5 and fadeOut is 1, so visibility is 0.5. At 7500 ms, fadeOut is (1 - 0.98684) / 0.22
        // = 0.0598, and smooth turns that into about 0.0103.
        double visibility = smooth(fadeIn) * smooth(fadeOut);
        // Below 0.02 nothing is drawn. That cuts about the first 18 ms and the last 140 ms of the
        // window, where smooth of a ramp is still under 0.02. The 7500 ms case above (0.0103)
        // returns here.
        if (visibility <= 0.02D) {
            return;
        }

        // The matrix is taken from the top of poseStack, so every model coordinate below is moved
        // by whatever transform the caller has pushed for this hand.
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        // Blending uses the default function so that vertex alpha controls translucency. Culling
        // is off, so faces show from both sides whatever their winding. Depth testing stays on, so
        // nearer geometry still hides the flames. Depth writes are off, so overlapping translucent
        // layers do not reject each other by draw order.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(false);
        // The shader is the one returned by GameRenderer::m_172811_. vertex() writes only a
        // position and a colour, so the shader and the vertex format begun below have to match
        // that layout.
        RenderSystem.setShader(GameRenderer::m_172811_);

        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder quads = tesselator.m_85915_();
        // The shared builder is begun in QUADS mode with DefaultVertexFormat.f_85815_. Every four
        // vertices written afterwards form one quad, which is why all helpers emit vertices only
        // through quad.
        quads.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        // Time is handed to the shape code in seconds; every animation rate below (for example 5.5
        // rad/s) assumes seconds.
        drawPurpleVoidflameSheath(quads, pose, elapsed / 1000.0D, visibility);
        // m_85914_ finishes the batch; it has to run while the blend and depth state set above is
        // still in force.
        tesselator.m_85914_();

        // The state is reset to fixed values (depth writes on, depth test on, culling on, blending
        // off), not to values saved before the call.
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
    }

    /**
     * Accepts the left- and right-hand contexts in both first and third person. render's leftHand
     * flag is not consulted here, so both hands pass alike.
     */
    private static boolean isHeldContext(ItemDisplayContext displayContext) {
        return displayContext == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                || displayContext == ItemDisplayContext.FIRST_PERSON_LEFT_HAND
                || displayContext == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                || displayContext == ItemDisplayContext.THIRD_PERSON_LEFT_HAND;
    }

    /**
     * The tag's timestamp wins whenever it is inside the window, and the reflective local start is
     * the fallback. Example: now = 10000 and tag = 4000 gives age 6000, within 7600, so 4000 is
     * returned. With tag = 1000 the age is 9000, so the local value is tried; a local start of
     * 5000 (age 5000) is returned, while 0 or an expired start yields 0.
     */
    private static long activeStarted(ItemStack stack, long now) {
        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128441_(TRIGGER_TAG)) {
            long starts = tag.m_128454_(TRIGGER_TAG);
            long age = now - starts;
            // A start later than now gives a negative age and is rejected, as is any start more
            // than EFFECT_MS old; both bounds are inclusive.
            if (age >= 0L && age <= EFFECT_MS) {
                return starts;
            }
        }

        // Reached when there is no tag, no such key, or the tagged start is outside the window.
        long localStarted = localClientStarted();
        long localAge = now - localStarted;
        // localStarted > 0 makes a zero or negative field mean "never started" even when the
        // arithmetic age would pass.
        return (localStarted > 0L && localAge >= 0L && localAge <= EFFECT_MS) ? localStarted : 0L;
    }

    /**
     * Reads the static long field localClientStartMs of DevilSwordConinClientEffects by name on
     * every call. Any Throwable (class absent, field absent or not static, value not convertible
     * to long) is swallowed and reported as 0, which callers treat as inactive.
     */
    private static long localClientStarted() {
        try {
            Class<?> effects = Class.forName("com.galtalin.arctanianarmor.DevilSwordConinClientEffects");
            Field field = effects.getDeclaredField("localClientStartMs");
            field.setAccessible(true);
            return field.getLong(null);
        } catch (Throwable ignored) {
            return 0L;
        }
    }

    /**
     * Single indirection: the whole sheath is the blade skin drawn by
     * drawActualBladePurpleFireSkin.
     */
    private static void drawPurpleVoidflameSheath(BufferBuilder builder, Matrix4f pose, double timeSeconds, double visibility) {
        drawActualBladePurpleFireSkin(builder, pose, timeSeconds, visibility);
    }

    /**
     * Covers each blade and tip plate of the sword model with a purple flame skin, then scatters
     * small sparks along the blade. Coordinates are model pixels.
     */
    private static void drawActualBladePurpleFireSkin(BufferBuilder builder,
                                                      Matrix4f pose,
                                                      double timeSeconds,
                                                      double visibility) {
        // Arguments are min X/Y/Z, then max X/Y/Z in model pixels, then time, visibility and a
        // phase. Phases step by about 0.1 from plate to plate, so each plate breathes out of step
        // with the others. This plate spans X 7.6–9.2 px, which is 0.475–0.575 block units after
        // modelCoord.
        drawBladeSkinBox(builder, pose, 7.6D, 5.0D, 3.9D, 9.2D, 21.4D, 5.0D, timeSeconds, visibility, 0.020D);

        // These two centre plates are only 0.8 px wide in X (8.0–8.8) but 6–8 px deep in Z, so
        // their X faces are the broad ones.
        drawBladeSkinBox(builder, pose, 8.0D, 16.9D, 6.0D, 8.8D, 25.9D, 12.0D, timeSeconds, visibility, 0.110D);
        drawBladeSkinBox(builder, pose, 8.0D, 5.0D, 5.0D, 8.8D, 16.9D, 13.0D, timeSeconds, visibility, 0.230D);
        drawBladeSkinBox(builder, pose, 7.6D, 9.0D, 4.9D, 9.2D, 24.0D, 6.0D, timeSeconds, visibility, 0.370D);
        drawBladeSkinBox(builder, pose, 7.6D, 17.0D, 5.9D, 9.2D, 26.0D, 7.0D, timeSeconds, visibility, 0.510D);

        // Plates that the model rotates around X by +/-22.5 degrees about their pivot.
        drawBladeSkinBoxRotX(builder, pose, 7.6D, 26.38060D, 3.88658D,
                9.2D, 30.38060D, 4.98658D, 6.9D, 21.38060D, 3.98658D, 22.5D,
                timeSeconds, visibility, 0.620D);

        drawBladeSkinBoxRotX(builder, pose, 7.7D, 24.38060D, 2.98658D,
                9.1D, 26.98060D, 3.98658D, 6.9D, 19.38060D, 2.98658D, 22.5D,
                timeSeconds, visibility, 0.690D);

        drawBladeSkinBoxRotX(builder, pose, 7.7D, 23.79792D, 14.08954D,
                9.1D, 26.39792D, 15.08954D, 6.9D, 18.79792D, 14.08954D, -22.5D,
                timeSeconds, visibility, 0.760D);

        drawBladeSkinBoxRotX(builder, pose, 7.6D, 25.99792D, 13.08954D,
                9.2D, 29.99792D, 14.08954D, 6.9D, 20.99792D, 13.08954D, -22.5D,
                timeSeconds, visibility, 0.830D);

        // These plates take the X range and the Y bounds of the 3.9–7.0 px Z plates above but sit
        // at Z 11–14.1 px, the far side of the blade.
        drawBladeSkinBox(builder, pose, 7.6D, 17.0D, 11.0D, 9.2D, 26.0D, 12.1D, timeSeconds, visibility, 0.910D);
        drawBladeSkinBox(builder, pose, 7.6D, 5.0D, 13.0D, 9.2D, 21.4D, 14.1D, timeSeconds, visibility, 1.000D);
        drawBladeSkinBox(builder, pose, 7.6D, 9.0D, 12.0D, 9.2D, 24.0D, 13.1D, timeSeconds, visibility, 1.090D);

        // For this plate the pivot (Y 20.97905, Z 13.08373) equals its own min corner, so the
        // plate swings about that corner edge.
        drawBladeSkinBoxRotX(builder, pose, 7.7D, 20.97905D, 13.08373D,
                9.0D, 23.77905D, 14.18373D, 6.9D, 20.97905D, 13.08373D, -22.5D,
                timeSeconds, visibility, 1.180D);

        drawBladeSkinBoxRotX(builder, pose, 7.7D, 21.4D, 3.9D,
                9.1D, 24.2D, 5.0D, 6.9D, 21.4D, 3.9D, 22.5D,
                timeSeconds, visibility, 1.270D);

        // Drawn last, so with depth writes off the sparks blend over the skin layers already in
        // the buffer.
        drawActualBladePurpleSparks(builder, pose, timeSeconds, visibility);
    }


    /**
     * Draws one axis-aligned blade plate as a slightly inflated purple shell, flat flame faces
     * around it and highlight bands scrolling up its length.
     */
    private static void drawBladeSkinBox(BufferBuilder builder, Matrix4f pose,
                                         double minX, double minY, double minZ,
                                         double maxX, double maxY, double maxZ,
                                         double time, double visibility, double phase) {
        // breathe runs 0..1 with a period of 2π/5.5 ≈ 1.14 s; phase × 2π turns the per-plate phase
        // into an angle offset.
        double breathe = 0.5D + 0.5D * Math.sin(time * 5.5D + phase * TWO_PI);
        // Inflated less along Y than along X and Z.
        double inflate = 0.020D + 0.012D * breathe;

        // Example with breathe 0.5, so inflate is 0.026: X 7.6–9.2 px becomes 0.449–0.601, and Y
        // 5–21.4 px becomes 0.3008–1.3492, because Y grows by only 0.45 × 0.026 = 0.0117 per end.
        double x0 = modelCoord(minX) - inflate;
        double y0 = modelCoord(minY) - inflate * 0.45D;
        double z0 = modelCoord(minZ) - inflate;
        double x1 = modelCoord(maxX) + inflate;
        double y1 = modelCoord(maxY) + inflate * 0.45D;
        double z1 = modelCoord(maxZ) + inflate;

        // At full visibility the shell alpha ranges from 145 to 190; for breathe 0.5 it is (145 +
        // 22.5) × 1 = 167.
        int shellAlpha = clamp255((int) ((145.0D + 45.0D * breathe) * visibility));
        // drawCuboid takes a centre and half extents, so the min/max box is converted: centre =
        // (min + max) / 2 and half = (max − min) / 2 on each axis.
        drawCuboid(builder, pose,
                (x0 + x1) * 0.5D, (y0 + y1) * 0.5D, (z0 + z1) * 0.5D,
                (x1 - x0) * 0.5D, (y1 - y0) * 0.5D, (z1 - z0) * 0.5D,
                52, 0, 110, shellAlpha);
        // Order matters with depth writes off: the shell goes into the buffer first, then the
        // flame faces, then the scrolling highlights over them.
        drawBladeFullFaceFlame(builder, pose, x0, y0, z0, x1, y1, z1, time, visibility, phase);
        drawBladeSkinHighlights(builder, pose, x0, y0, z0, x1, y1, z1, time, visibility, phase);
    }

    private static void drawBladeSkinBoxRotX(BufferBuilder builder, Matrix4f pose,
                                             double minX, double minY, double minZ,
                                             double maxX, double maxY, double maxZ,
                                             double rotationPivotX, double rotationPivotY, double rotationPivotZ,
                                             double rotationAngleX,
                                             double time, double visibility, double phase) {
        // Breathing and inflation are identical to drawBladeSkinBox, so rotated plates pulse in
        // the same way as the straight ones with the same phase.
        double breathe = 0.5D + 0.5D * Math.sin(time * 5.5D + phase * TWO_PI);
        double inflate = 0.020D + 0.012D * breathe;
        double x0 = modelCoord(minX) - inflate;
        double y0 = modelCoord(minY) - inflate * 0.45D;
        double z0 = modelCoord(minZ) - inflate;
        double x1 = modelCoord(maxX) + inflate;
        double y1 = modelCoord(maxY) + inflate * 0.45D;
        double z1 = modelCoord(maxZ) + inflate;

        // rotateX leaves X unchanged, so only the Y and Z of the pivot, converted to block units,
        // enter the rotation.
        double pivotY = modelCoord(rotationPivotY);
        double pivotZ = modelCoord(rotationPivotZ);
        // For ±22.5 degrees, cos ≈ 0.9239 and sin ≈ ±0.3827.
        double angleRadians = Math.toRadians(rotationAngleX);
        double cos = Math.cos(angleRadians);
        double sin = Math.sin(angleRadians);

        // The box is inflated first and then rotated, so the inflation follows the plate's own
        // axes rather than the world axes.
        double[][] rotated = rotatedCuboidPointsX(x0, y0, z0, x1, y1, z1, pivotY, pivotZ, cos, sin);
        int shellAlpha = clamp255((int) ((145.0D + 45.0D * breathe) * visibility));
        drawRotatedCuboid(builder, pose, rotated, 52, 0, 110, shellAlpha);
        drawRotatedCuboidFaces(builder, pose, rotated, time, visibility, phase);
        drawRotatedBladeBands(builder, pose, x0, y0, z0, x1, y1, z1, pivotY, pivotZ, cos, sin, time, visibility, phase);
    }

    /**
     * Corner order is fixed and drawRotatedCuboid depends on it. Indexes 0–3 lie on the minZ face,
     * going (minX, minY), (maxX, minY), (maxX, maxY), (minX, maxY); indexes 4–7 repeat the same
     * pattern on the maxZ face.
     */
    private static double[][] rotatedCuboidPointsX(double minX, double minY, double minZ,
                                                   double maxX, double maxY, double maxZ,
                                                   double pivotY, double pivotZ,
                                                   double cos, double sin) {
        return new double[][] {
                rotateX(minX, minY, minZ, pivotY, pivotZ, cos, sin),
                rotateX(maxX, minY, minZ, pivotY, pivotZ, cos, sin),
                rotateX(maxX, maxY, minZ, pivotY, pivotZ, cos, sin),
                rotateX(minX, maxY, minZ, pivotY, pivotZ, cos, sin),
                rotateX(minX, minY, maxZ, pivotY, pivotZ, cos, sin),
                rotateX(maxX, minY, maxZ, pivotY, pivotZ, cos, sin),
                rotateX(maxX, maxY, maxZ, pivotY, pivotZ, cos, sin),
                rotateX(minX, maxY, maxZ, pivotY, pivotZ, cos, sin)
        };
    }

    /**
     * Rotates a point in the YZ plane about (pivotY, pivotZ). Example at +22.5 degrees: a point
     * 0.3125 above the pivot with no Z offset moves to pivotY + 0.2887, pivotZ + 0.1196.
     */
    private static double[] rotateX(double x, double y, double z, double pivotY, double pivotZ, double cos, double sin) {
        double localY = y - pivotY;
        double localZ = z - pivotZ;
        return new double[] {
                x,
                pivotY + localY * cos - localZ * sin,
                pivotZ + localY * sin + localZ * cos
        };
    }

    /**
     * Emits six faces from the corner array: maxZ (4,5,6,7), minZ (1,0,3,2), minX (0,4,7,3), maxX
     * (5,1,2,6), maxY (3,7,6,2) and minY (0,1,5,4). It returns before adding anything when alpha
     * is zero or below.
     */
    private static void drawRotatedCuboid(BufferBuilder builder, Matrix4f pose,
                                          double[][] p,
                                          int red, int green, int blue, int alpha) {
        if (alpha <= 0) {
            return;
        }
        quad(builder, pose, p[4], p[5], p[6], p[7], red, green, blue, alpha);
        quad(builder, pose, p[1], p[0], p[3], p[2], red, green, blue, alpha);
        quad(builder, pose, p[0], p[4], p[7], p[3], red, green, blue, alpha);
        quad(builder, pose, p[5], p[1], p[2], p[6], red, green, blue, alpha);
        quad(builder, pose, p[3], p[7], p[6], p[2], red, green, blue, alpha);
        quad(builder, pose, p[0], p[1], p[5], p[4], red, green, blue, alpha);
    }

    /**
     * Same corners as the shell, so these layers lie exactly on it and show only through blending.
     * One veil shell is drawn, then core-coloured quads on the maxZ and minX faces and an
     * edge-coloured quad on the maxX face.
     */
    private static void drawRotatedCuboidFaces(BufferBuilder builder, Matrix4f pose,
                                               double[][] p,
                                               double time, double visibility, double phase) {
        double pulse7 = 0.5D + 0.5D * Math.sin(time * 7.2D + phase * TWO_PI);
        // pulse13 scales phase by 19 rather than 2π, so its offset between plates differs from
        // pulse7's, and its period (about 0.48 s) is shorter than pulse7's (about 0.87 s).
        double pulse13 = 0.5D + 0.5D * Math.sin(time * 13.0D + phase * 19.0D);
        // At full visibility veil ranges over 112–157, core over 86–154 and edge over 64–136.
        int veil = clamp255((int) ((112.0D + 45.0D * pulse7) * visibility));
        int core = clamp255((int) ((86.0D + 68.0D * pulse13) * visibility));
        int edge = clamp255((int) ((64.0D + 72.0D * pulse7) * visibility));
        drawRotatedCuboid(builder, pose, p, 88, 4, 170, veil);
        quad(builder, pose, p[4], p[5], p[6], p[7], 178, 40, 255, core);
        quad(builder, pose, p[0], p[4], p[7], p[3], 146, 26, 245, core);
        quad(builder, pose, p[5], p[1], p[2], p[6], 214, 94, 255, edge);
    }

    private static void drawRotatedBladeBands(BufferBuilder builder, Matrix4f pose,
                                              double minX, double minY, double minZ,
                                              double maxX, double maxY, double maxZ,
                                              double pivotY, double pivotZ,
                                              double cos, double sin,
                                              double time, double visibility, double phase) {
        // Five bands are spaced 1/5 apart along the plate's length and loop at 0.36 per second, so
        // each crosses the plate in about 2.78 s.
        int bands = 5;
        for (int index = 0; index < bands; index++) {
            // Example: at time 1.0 s with phase 0.62, band 2 has progress (0.36 + 0.62 + 0.4) % 1
            // = 0.38.
            double progress = (time * 0.36D + phase + index / (double) bands) % 1.0D;
            double y = minY + (maxY - minY) * progress;
            // halfSpan peaks mid-plate at 10.5% of the length and never drops below 0.026. For a 4
            // px rotated plate (length about 0.273 with inflation), the end value 0.0205 is raised
            // to 0.026.
            double halfSpan = Math.max(0.026D, (maxY - minY) * (0.075D + 0.030D * Math.sin(Math.PI * progress)));
            // The alpha falls to 35% of 220 × visibility at the plate's ends and peaks in the
            // middle.
            int alpha = clamp255((int) (220.0D * visibility * (0.35D + 0.65D * Math.sin(Math.PI * progress))));
            if (alpha <= 0) {
                continue;
            }
            // The band box is widened by 0.010 in X and Z beyond the inflated plate and rotated
            // with the same pivot and angle, so it sits just outside the shell on the tilted
            // plate.
            double[][] band = rotatedCuboidPointsX(minX - 0.010D, y - halfSpan, minZ - 0.010D,
                    maxX + 0.010D, y + halfSpan, maxZ + 0.010D, pivotY, pivotZ, cos, sin);
            drawRotatedCuboid(builder, pose, band, 226, 132, 255, alpha);
        }
    }

    /**
     * Three passes of flat flame faces around the plate: a dark violet veil over all four sides,
     * then a narrower mid violet layer, then a hot inner layer on the wide faces. Each pass sits
     * slightly further out than the previous one.
     */
    private static void drawBladeFullFaceFlame(BufferBuilder builder, Matrix4f pose,
                                               double minX, double minY, double minZ,
                                               double maxX, double maxY, double maxZ,
                                               double time, double visibility, double phase) {
        // Same two pulse formulas as drawRotatedCuboidFaces, so straight and rotated plates with
        // equal phases flicker together.
        double pulse7 = 0.5D + 0.5D * Math.sin(time * 7.2D + phase * TWO_PI);
        double pulse13 = 0.5D + 0.5D * Math.sin(time * 13.0D + phase * 19.0D);

        // At full visibility veil ranges over 112–157, mid over 92–164 and hot over 70–150.
        int veil = clamp255((int) ((112.0D + 45.0D * pulse7) * visibility));
        int mid = clamp255((int) ((92.0D + 72.0D * pulse13) * visibility));
        int hot = clamp255((int) ((70.0D + 80.0D * pulse7) * visibility));

        double lift = 0.005D; // offset of each pass off the plate surface

        // The two X faces get different veil colours (90,4,170 and 128,20,220), while both Z faces
        // share one darker colour.
        drawBladeXFace(builder, pose, minX - lift, minY, maxY, minZ, maxZ, 90, 4, 170, veil);
        drawBladeXFace(builder, pose, maxX + lift, minY, maxY, minZ, maxZ, 128, 20, 220, veil);
        drawBladeZFace(builder, pose, minZ - lift, minY, maxY, minX, maxX, 72, 2, 150, veil);
        drawBladeZFace(builder, pose, maxZ + lift, minY, maxY, minX, maxX, 72, 2, 150, veil);

        // The mid layer is inset 22% per side in X and 18% per side in Z. With an inflated X span
        // of 0.152, each X side moves in by 0.0334.
        double innerMinX = minX + (maxX - minX) * 0.22D;
        double innerMaxX = maxX - (maxX - minX) * 0.22D;
        double innerMinZ = minZ + (maxZ - minZ) * 0.18D;
        double innerMaxZ = maxZ - (maxZ - minZ) * 0.18D;
        // The mid pass sits 0.009 off the plate, further out than the veil's 0.005.
        drawBladeXFace(builder, pose, minX - lift * 1.8D, minY, maxY, innerMinZ, innerMaxZ, 178, 40, 255, mid);
        drawBladeXFace(builder, pose, maxX + lift * 1.8D, minY, maxY, innerMinZ, innerMaxZ, 210, 86, 255, mid);
        // The (int) cast truncates: mid 150 becomes 129.
        drawBladeZFace(builder, pose, minZ - lift * 1.8D, minY, maxY, innerMinX, innerMaxX, 146, 26, 245, (int) (mid * 0.86D));
        drawBladeZFace(builder, pose, maxZ + lift * 1.8D, minY, maxY, innerMinX, innerMaxX, 146, 26, 245, (int) (mid * 0.86D));

        // The hot pass is also inset 8% in Y, drawn only on the two X faces, and lifted 0.0125 off
        // the plate.
        double innerMinY = minY + (maxY - minY) * 0.08D;
        double innerMaxY = maxY - (maxY - minY) * 0.08D;
        drawBladeXFace(builder, pose, minX - lift * 2.5D, innerMinY, innerMaxY, innerMinZ, innerMaxZ, 244, 176, 255, hot);
        drawBladeXFace(builder, pose, maxX + lift * 2.5D, innerMinY, innerMaxY, innerMinZ, innerMaxZ, 244, 176, 255, hot);
    }

    /**
     * Flat quad in the YZ plane at the given x. It adds nothing for zero or negative alpha or for
     * an empty Y or Z range.
     */
    private static void drawBladeXFace(BufferBuilder builder, Matrix4f pose,
                                       double x, double minY, double maxY,
                                       double minZ, double maxZ,
                                       int red, int green, int blue, int alpha) {
        if (alpha <= 0 || maxY <= minY || maxZ <= minZ) {
            return;
        }
        quad(builder, pose,
                x, minY, minZ,
                x, minY, maxZ,
                x, maxY, maxZ,
                x, maxY, minZ,
                red, green, blue, alpha);
    }

    /**
     * Flat quad in the XY plane at the given z, with the same skip rules as drawBladeXFace.
     */
    private static void drawBladeZFace(BufferBuilder builder, Matrix4f pose,
                                       double z, double minY, double maxY,
                                       double minX, double maxX,
                                       int red, int green, int blue, int alpha) {
        if (alpha <= 0 || maxY <= minY || maxX <= minX) {
            return;
        }
        quad(builder, pose,
                minX, minY, z,
                maxX, minY, z,
                maxX, maxY, z,
                minX, maxY, z,
                red, green, blue, alpha);
    }

    private static void drawBladeSkinHighlights(BufferBuilder builder, Matrix4f pose,
                                                double minX, double minY, double minZ,
                                                double maxX, double maxY, double maxZ,
                                                double time, double visibility, double phase) {
        // Seven bands spaced 1/7 ≈ 0.143 apart loop at the same 0.36 per second as the
        // rotated-plate bands.
        int highlights = 7;
        for (int index = 0; index < highlights; index++) {
            double progress = (time * 0.36D + phase + index / (double) highlights) % 1.0D;
            double y = minY + (maxY - minY) * progress;
            // span is passed as a half height, so each band is 2 × span tall. For a plate about
            // 1.048 long, that half height is 0.073 at the ends and 0.110 mid-plate, and never
            // below 0.030.
            double span = Math.max(0.030D, (maxY - minY) * (0.070D + 0.035D * Math.sin(Math.PI * progress)));
            double inflate = 0.012D;

            int alpha = clamp255((int) (230.0D * visibility * (0.35D + 0.65D * Math.sin(Math.PI * progress))));
            if (alpha <= 0) {
                continue;
            }
            // Bands are offset 0.012 beyond the inflated plate, close to the 0.0125 offset of the
            // hot flame pass.
            drawBladeXFaceBand(builder, pose, minX - inflate, y, span, minZ, maxZ, 178, 44, 255, alpha);
            drawBladeXFaceBand(builder, pose, maxX + inflate, y, span, minZ, maxZ, 224, 132, 255, alpha);
            // Z-side bands are drawn at 84% of the X-side alpha, truncated to int.
            drawBladeZFaceBand(builder, pose, minZ - inflate, y, span, minX, maxX, 118, 20, 225, (int) (alpha * 0.84D));
            drawBladeZFaceBand(builder, pose, maxZ + inflate, y, span, minX, maxX, 118, 20, 225, (int) (alpha * 0.84D));
        }
    }

    /**
     * Unlike drawBladeXFace, this band has no alpha or size check; the calling loop skips
     * zero-alpha bands before getting here.
     */
    private static void drawBladeXFaceBand(BufferBuilder builder, Matrix4f pose,
                                           double x, double centerY, double halfHeight,
                                           double minZ, double maxZ,
                                           int red, int green, int blue, int alpha) {
        quad(builder, pose,
                x, centerY - halfHeight, minZ,
                x, centerY - halfHeight, maxZ,
                x, centerY + halfHeight, maxZ,
                x, centerY + halfHeight, minZ,
                red, green, blue, alpha);
    }

    private static void drawBladeZFaceBand(BufferBuilder builder, Matrix4f pose,
                                           double z, double centerY, double halfHeight,
                                           double minX, double maxX,
                                           int red, int green, int blue, int alpha) {
        quad(builder, pose,
                minX, centerY - halfHeight, z,
                maxX, centerY - halfHeight, z,
                maxX, centerY + halfHeight, z,
                minX, centerY + halfHeight, z,
                red, green, blue, alpha);
    }


    /**
     * 42 sparks loop at 0.20 per second (5 s per pass). (index % 5) × 0.013 breaks the even 1/42
     * spacing so the sparks do not move in a rigid grid.
     */
    private static void drawActualBladePurpleSparks(BufferBuilder builder,
                                                    Matrix4f pose,
                                                    double time,
                                                    double visibility) {
        int sparks = 42;
        for (int index = 0; index < sparks; index++) {
            double progress = (index / (double) sparks + time * 0.20D + (index % 5) * 0.013D) % 1.0D;
            // Heights run from 5.0 to 30.4 px, which is 0.3125 to 1.9 block units; progress 0.5
            // gives 17.7 px, or 1.10625.
            double y = modelCoord(5.0D + 25.4D * progress);
            double lane = Math.sin(index * 1.7D + time * 3.1D);
            // The X drift is ±0.060 around 8.4 px (0.525).
            double x = modelCoord(8.4D) + lane * 0.060D;
            double broadScale = 0.55D + 0.45D * Math.sin(Math.PI * progress);
            // The Z spread around 9 px (0.5625) is ±0.325 × broadScale, which is widest mid-blade
            // (×1) and narrowest at the ends (×0.55).
            double z = modelCoord(9.0D) + Math.cos(index * 2.1D + time * 4.4D) * 0.325D * broadScale;
            double size = 0.0100D + 0.0120D * Math.sin(Math.PI * progress);
            // Even indexes are pale (244,184,255) and odd ones deeper violet (148,42,255).
            int red = (index & 1) == 0 ? 244 : 148;
            int green = (index & 1) == 0 ? 184 : 42;
            // The alpha is 0 at progress 0, where drawCuboid then adds nothing.
            int alpha = clamp255((int) (205.0D * visibility * Math.sin(Math.PI * progress)));
            drawCuboid(builder, pose, x, y, z, size, size, size, red, green, 255, alpha);
        }
    }


    /**
     * Builds a flame column around a vertical axis at (centerX, centerZ) from minY to maxY in
     * three layers: stacked core blocks, rising voxel flames and orbiting sparks.
     */
    private static void drawPurpleVolumetricBladeFire(BufferBuilder builder,
                                                      Matrix4f pose,
                                                      double centerX,
                                                      double centerZ,
                                                      double minY,
                                                      double maxY,
                                                      double timeSeconds,
                                                      double visibility) {
        drawBladeFireCore(builder, pose, centerX, centerZ, minY, maxY, timeSeconds, visibility);
        drawBladeFireVoxels(builder, pose, centerX, centerZ, minY, maxY, timeSeconds, visibility);
        drawBladeFireSparks(builder, pose, centerX, centerZ, minY, maxY, timeSeconds, visibility);
    }

    private static void drawBladeFireCore(BufferBuilder builder,
                                          Matrix4f pose,
                                          double centerX,
                                          double centerZ,
                                          double minY,
                                          double maxY,
                                          double timeSeconds,
                                          double visibility) {
        // Seven blocks are centred at (index + 0.5)/7 of the span. Each is 1.16 slots tall, so
        // neighbours overlap. Example: for a span of 0.7, a slot is 0.1, the half depth is 0.058,
        // and neighbours share 0.016.
        int segments = 7;
        double height = (maxY - minY) / segments;

        for (int index = 0; index < segments; index++) {
            double vertical = (index + 0.5D) / segments;
            double pulse = 0.5D + 0.5D * Math.sin(timeSeconds * 5.4D + index * 0.91D);

            double halfDepth = height * 0.58D;
            // X and Z thickness move in opposite directions with pulse: X grows while Z shrinks.
            // Both are widest mid-column through the sin(π·vertical) term.
            double halfThickX = 0.080D + 0.024D * pulse + 0.016D * Math.sin(Math.PI * vertical);
            double halfThickZ = 0.080D + 0.020D * (1.0D - pulse) + 0.012D * Math.sin(Math.PI * vertical);

            double y = minY + (maxY - minY) * vertical;
            // Each block wobbles by up to ±0.010 in X and Z, at rates offset per index.
            double x = centerX + Math.sin(timeSeconds * 2.7D + index * 1.3D) * 0.010D;
            double z = centerZ + Math.cos(timeSeconds * 2.4D + index * 1.1D) * 0.010D;

            int outerAlpha = clamp255((int) ((58.0D + 28.0D * pulse) * visibility));
            int innerAlpha = clamp255((int) ((72.0D + 34.0D * pulse) * visibility));

            drawCuboid(builder, pose, x, y, z, halfThickX, halfDepth, halfThickZ, 44, 5, 92, outerAlpha);
            // The inner block is 56% as wide and 92% as tall as the outer one and brighter
            // (158,32,235); both share the same centre.
            drawCuboid(builder, pose, x, y, z, halfThickX * 0.56D, halfDepth * 0.92D, halfThickZ * 0.56D, 158, 32, 235, innerAlpha);
        }
    }

    private static void drawBladeFireVoxels(BufferBuilder builder,
                                            Matrix4f pose,
                                            double centerX,
                                            double centerZ,
                                            double minY,
                                            double maxY,
                                            double timeSeconds,
                                            double visibility) {
        // 18 voxels rise at 0.095 per second (about 10.5 s per pass), and (index % 4) × 0.021
        // staggers them.
        int voxels = 18;

        for (int index = 0; index < voxels; index++) {
            double vertical = (index / (double) voxels + timeSeconds * 0.095D + (index % 4) * 0.021D) % 1.0D;
            // tipCut is 0 at both ends of the column and 1 at its middle; size, offset and alpha
            // all scale with it.
            double tipCut = Math.sin(Math.PI * vertical);

            // Even indexes sit on the −X side and odd ones on the +X side, 0.052–0.102 from the
            // axis.
            double side = (index & 1) == 0 ? -1.0D : 1.0D;
            // Successive indexes are turned 2.399963 rad apart, and the whole pattern spins at 3.2
            // rad/s.
            double angle = index * 2.399963D + timeSeconds * 3.2D;
            double x = centerX + side * (0.052D + 0.050D * tipCut) + Math.cos(angle) * 0.024D;
            double y = minY + (maxY - minY) * vertical;
            double z = centerZ + Math.sin(angle * 0.83D) * (0.070D + 0.030D * tipCut);

            double width = 0.034D + 0.030D * tipCut;
            double height = 0.060D + 0.070D * tipCut;
            // depth peaks at 0.068 at the middle of the column and drops to 0.051 at the ends.
            double depth = 0.034D + 0.034D * (1.0D - Math.abs(0.5D - vertical));

            // At full visibility and mid-column the alphas are 150, 205 and 245; at the ends they
            // fall to 35%, 42% and 48% of those.
            int outerAlpha = clamp255((int) (150.0D * visibility * (0.35D + 0.65D * tipCut)));
            int midAlpha = clamp255((int) (205.0D * visibility * (0.42D + 0.58D * tipCut)));
            int innerAlpha = clamp255((int) (245.0D * visibility * (0.48D + 0.52D * tipCut)));

            drawVoxelFlame(
                    builder,
                    pose,
                    x, y, z,
                    width, height, depth,
                    outerAlpha, midAlpha, innerAlpha,
                    index
            );
        }
    }

    /**
     * width, height and depth are used as half extents. The three blocks are stacked upward: a
     * wide dark base, a mid block raised 0.40 × height, and a small bright tip at 0.92 × height,
     * shifted sideways by a seed-dependent amount.
     */
    private static void drawVoxelFlame(BufferBuilder builder,
                                       Matrix4f pose,
                                       double cx,
                                       double cy,
                                       double cz,
                                       double width,
                                       double height,
                                       double depth,
                                       int outerAlpha,
                                       int midAlpha,
                                       int innerAlpha,
                                       int seed) {
        // A zero outer alpha skips all three blocks, including the mid and inner ones even if
        // their own alphas are positive.
        if (outerAlpha <= 0) {
            return;
        }

        drawCuboid(builder, pose, cx, cy, cz, width * 1.22D, height * 0.72D, depth * 1.22D, 32, 3, 76, outerAlpha);
        drawCuboid(builder, pose, cx, cy + height * 0.40D, cz, width * 0.82D, height * 0.68D, depth * 0.82D, 124, 22, 218, midAlpha);
        drawCuboid(builder,
                pose,
                cx + Math.sin(seed * 1.37D) * width * 0.26D,
                cy + height * 0.92D,
                cz + Math.cos(seed * 1.11D) * depth * 0.26D,
                width * 0.42D,
                height * 0.44D,
                depth * 0.42D,
                244,
                184,
                255,
                innerAlpha);
    }

    private static void drawBladeFireSparks(BufferBuilder builder,
                                            Matrix4f pose,
                                            double centerX,
                                            double centerZ,
                                            double minY,
                                            double maxY,
                                            double timeSeconds,
                                            double visibility) {
        int sparks = 28;

        for (int index = 0; index < sparks; index++) {
            // 28 sparks loop at 0.24 per second (about 4.17 s per pass), staggered by (index % 6)
            // × 0.011.
            double progress = (index / (double) sparks + timeSeconds * 0.240D + (index % 6) * 0.011D) % 1.0D;
            double angle = index * 2.399963D + timeSeconds * 5.7D;
            double lift = Math.sin(Math.PI * progress);

            // The orbit radius grows from 0.055 at the ends to 0.13 mid-column. X and Z share that
            // radius, so the orbit is circular.
            double x = centerX + Math.cos(angle) * (0.055D + 0.075D * lift);
            // A bob of ±0.018 is added to the height, independently of progress.
            double y = minY + (maxY - minY) * progress + Math.sin(timeSeconds * 8.0D + index) * 0.018D;
            double z = centerZ + Math.sin(angle) * (0.055D + 0.075D * lift);
            double size = 0.0100D + 0.0160D * lift;

            int alpha = clamp255((int) (220.0D * visibility * lift));
            if (alpha <= 0) {
                continue;
            }

            int red = (index & 1) == 0 ? 242 : 136;
            int green = (index & 1) == 0 ? 184 : 34;
            drawCuboid(builder, pose, x, y, z, size, size, size, red, green, 255, alpha);
        }
    }

    /**
     * Axis-aligned box given by centre and half extents. Nothing is added if alpha or any half
     * extent is zero or below.
     */
    private static void drawCuboid(BufferBuilder builder,
                                   Matrix4f pose,
                                   double cx,
                                   double cy,
                                   double cz,
                                   double halfWidth,
                                   double halfHeight,
                                   double halfDepth,
                                   int red,
                                   int green,
                                   int blue,
                                   int alpha) {
        if (alpha <= 0 || halfWidth <= 0.0D || halfHeight <= 0.0D || halfDepth <= 0.0D) {
            return;
        }

        double x0 = cx - halfWidth;
        double x1 = cx + halfWidth;
        double y0 = cy - halfHeight;
        double y1 = cy + halfHeight;
        double z0 = cz - halfDepth;
        double z1 = cz + halfDepth;

        // The faces are added in the order +Z, −Z, −X, +X, +Y, −Y, as six quads of four vertices
        // each.
        quad(builder, pose, x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1, red, green, blue, alpha);
        quad(builder, pose, x1, y0, z0, x0, y0, z0, x0, y1, z0, x1, y1, z0, red, green, blue, alpha);
        quad(builder, pose, x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0, red, green, blue, alpha);
        quad(builder, pose, x1, y0, z1, x1, y0, z0, x1, y1, z0, x1, y1, z1, red, green, blue, alpha);
        quad(builder, pose, x0, y1, z1, x1, y1, z1, x1, y1, z0, x0, y1, z0, red, green, blue, alpha);
        quad(builder, pose, x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1, red, green, blue, alpha);
    }


    /**
     * Three crossed panels with fixed base alphas of 80, 120 and 160. The outer and inner panels
     * span X and the middle one spans Z, so the layers cross at right angles.
     */
    private static void drawPurpleBladeGlowPanels(BufferBuilder builder,
                                                  Matrix4f pose,
                                                  double anchorX,
                                                  double anchorZ,
                                                  double bottomY,
                                                  double tipY,
                                                  double timeSeconds,
                                                  double visibility) {
        int outerAlpha = clamp255((int) (80.0D * visibility));
        int midAlpha = clamp255((int) (120.0D * visibility));
        int innerAlpha = clamp255((int) (160.0D * visibility));

        drawWavyBladePanel(builder, pose, anchorX, anchorZ, bottomY, tipY, timeSeconds, 0.105D, 0.012D, 0.00D, 46, 5, 84, outerAlpha, true);
        drawWavyBladePanel(builder, pose, anchorX, anchorZ, bottomY, tipY, timeSeconds, 0.082D, 0.010D, 0.37D, 118, 20, 205, midAlpha, false);
        drawWavyBladePanel(builder, pose, anchorX, anchorZ, bottomY, tipY, timeSeconds, 0.044D, 0.007D, 0.71D, 238, 174, 255, innerAlpha, true);
    }

    /**
     * Builds a vertical strip of quads from bottomY to tipY whose width waves over time. thickness
     * only offsets the strip from the anchor; it does not give the strip depth.
     */
    private static void drawWavyBladePanel(BufferBuilder builder,
                                           Matrix4f pose,
                                           double anchorX,
                                           double anchorZ,
                                           double bottomY,
                                           double tipY,
                                           double timeSeconds,
                                           double widthRadius,
                                           double thickness,
                                           double phase,
                                           int red,
                                           int green,
                                           int blue,
                                           int alpha,
                                           boolean faceAlongX) {
        if (alpha <= 0) {
            return;
        }

        // Nine steps give ten sample rows and nine quads.
        int steps = 9;

        double previousLeftX = 0.0D;
        double previousLeftY = 0.0D;
        double previousLeftZ = 0.0D;
        double previousRightX = 0.0D;
        double previousRightY = 0.0D;
        double previousRightZ = 0.0D;
        boolean hasPrevious = false;

        // The first sample only seeds the previous row; from then on each sample closes one quad
        // with the row before it.
        for (int step = 0; step <= steps; step++) {
            double progress = step / (double) steps;
            double y = bottomY + (tipY - bottomY) * progress;
            double wave = Math.sin(timeSeconds * 5.2D + progress * 9.0D + phase * TWO_PI);
            // The half width is 72% of widthRadius at the ends and 100% mid-strip, and the wave
            // scales it further between 76% and 100%.
            double radius = widthRadius * (0.72D + 0.28D * Math.sin(Math.PI * progress)) * (0.88D + 0.12D * wave);

            double centerX = anchorX + Math.sin(timeSeconds * 4.1D + progress * 7.0D + phase) * 0.010D;
            double centerZ = anchorZ + Math.cos(timeSeconds * 3.8D + progress * 8.0D + phase) * 0.010D;

            double x0;
            double x1;
            double z0;
            double z1;

            // With faceAlongX the strip spans X at z = centerZ + thickness; otherwise it spans Z
            // at x = centerX + thickness.
            if (faceAlongX) {
                x0 = centerX - radius;
                x1 = centerX + radius;
                z0 = centerZ + thickness;
                z1 = centerZ + thickness;
            } else {
                x0 = centerX + thickness;
                x1 = centerX + thickness;
                z0 = centerZ - radius;
                z1 = centerZ + radius;
            }

            if (hasPrevious) {
                // tip uses the mean progress of the segment's two rows. For step 1 that is (1/9 +
                // 0)/2 = 0.0556, so tip = 0.72 + 0.28 × sin(0.1745) ≈ 0.769. The middle segment
                // (steps 4 and 5) has mean 0.5, so tip = 1.
                double tip = 0.72D + 0.28D * Math.sin(Math.PI * ((progress + (step - 1) / (double) steps) * 0.5D));
                int segmentAlpha = clamp255((int) (alpha * tip));
                quad(builder, pose,
                        previousLeftX, previousLeftY, previousLeftZ,
                        x0, y, z0,
                        x1, y, z1,
                        previousRightX, previousRightY, previousRightZ,
                        red, green, blue, segmentAlpha);
            }

            // Y is stored alongside X and Z, though both edges of a row share the same y.
            previousLeftX = x0;
            previousLeftY = y;
            previousLeftZ = z0;
            previousRightX = x1;
            previousRightY = y;
            previousRightZ = z1;
            hasPrevious = true;
        }
    }


    private static void drawPurpleBladeWisps(BufferBuilder builder,
                                             Matrix4f pose,
                                             double anchorX,
                                             double anchorZ,
                                             double bottomY,
                                             double tipY,
                                             double timeSeconds,
                                             double visibility) {
        // 15 wisps rise at 0.08 per second (12.5 s per pass), offset by 0.35 of a slot and by
        // (index % 3) × 0.013.
        int count = 15;

        for (int index = 0; index < count; index++) {
            double progress = ((index + 0.35D) / count + timeSeconds * 0.080D + (index % 3) * 0.013D) % 1.0D;
            double crest = Math.sin(Math.PI * progress);
            double side = ((index & 1) == 0) ? -1.0D : 1.0D;

            double localAngle = index * 1.618D + timeSeconds * 2.8D;
            // Even indexes sit on the −X side and odd ones on +X, 0.028–0.061 from the anchor,
            // plus a circling offset of 0.018.
            double x = anchorX + side * (0.028D + 0.033D * crest) + Math.cos(localAngle) * 0.018D;
            double y = bottomY + (tipY - bottomY) * progress;
            double z = anchorZ + Math.sin(localAngle * 0.84D) * 0.040D;

            double width = 0.050D + 0.040D * crest;
            double height = 0.125D + 0.105D * crest;

            // leanX keeps its side's sign and a magnitude between 0.5 and 1; leanZ swings between
            // −1 and 1.
            double leanX = side * (0.75D + 0.25D * Math.sin(localAngle));
            double leanZ = Math.cos(localAngle * 0.70D);

            drawPurpleWisp(builder, pose, x, y, z, width, height, leanX, leanZ, visibility, crest, index);
        }
    }

    private static void drawPurpleWisp(BufferBuilder builder,
                                       Matrix4f pose,
                                       double cx,
                                       double cy,
                                       double cz,
                                       double width,
                                       double height,
                                       double leanX,
                                       double leanZ,
                                       double visibility,
                                       double crest,
                                       int seed) {
        // At full visibility and crest 1 the alphas are 150, 210 and 245; at crest 0 they drop to
        // 38%, 45% and 50% of those.
        int outerAlpha = clamp255((int) (150.0D * visibility * (0.38D + 0.62D * crest)));
        int midAlpha = clamp255((int) (210.0D * visibility * (0.45D + 0.55D * crest)));
        int innerAlpha = clamp255((int) (245.0D * visibility * (0.50D + 0.50D * crest)));

        if (outerAlpha <= 0) {
            return;
        }

        // The lean is reduced to a unit direction, so width alone sets the diamond's reach. A
        // near-zero lean falls back to (1, 0). Example: (−0.8, 0.6) is already unit length and is
        // kept.
        double flameLength = Math.sqrt(leanX * leanX + leanZ * leanZ);
        double lean0;
        double sideLean;
        if (flameLength <= 0.0001D) {
            lean0 = 1.0D;
            sideLean = 0.0D;
        } else {
            lean0 = leanX / flameLength;
            sideLean = leanZ / flameLength;
        }

        drawFlameDiamond(builder, pose, cx, cy, cz, width * 1.28D, height * 1.12D, lean0, sideLean, 32, 3, 72, outerAlpha);
        // The mid diamond uses the lean turned 90 degrees: (−0.8, 0.6) becomes (−0.6, −0.8), so it
        // crosses the outer diamond.
        drawFlameDiamond(builder, pose, cx, cy + height * 0.04D, cz, width * 0.86D, height * 0.84D, -sideLean, lean0, 126, 22, 216, midAlpha);
        // The inner diamond ignores the lean and faces an angle of seed × 0.73 rad.
        drawFlameDiamond(builder, pose, cx, cy + height * 0.09D, cz, width * 0.46D, height * 0.52D, Math.cos(seed * 0.73D), Math.sin(seed * 0.73D), 245, 184, 255, innerAlpha);
    }

    private static void drawPurpleBladeEmbers(BufferBuilder builder,
                                              Matrix4f pose,
                                              double anchorX,
                                              double anchorZ,
                                              double bottomY,
                                              double tipY,
                                              double timeSeconds,
                                              double visibility) {
        // 24 embers loop at 0.21 per second (about 4.76 s per pass), staggered by (index % 5) ×
        // 0.017.
        int count = 24;

        for (int index = 0; index < count; index++) {
            double progress = (index / (double) count + timeSeconds * 0.210D + (index % 5) * 0.017D) % 1.0D;
            double fade = Math.sin(Math.PI * progress);
            double angle = index * 2.399963D + timeSeconds * 4.6D;
            // The path is an ellipse: the X radius runs 0.035–0.115 and the Z radius 0.035–0.090,
            // both widest mid-blade.
            double radius = 0.035D + 0.080D * fade;

            double x = anchorX + Math.cos(angle) * radius;
            double y = bottomY + (tipY - bottomY) * progress + Math.sin(timeSeconds * 6.0D + index) * 0.020D;
            double z = anchorZ + Math.sin(angle) * (0.035D + 0.055D * fade);
            double scale = 0.0120D + 0.0200D * fade;
            int alpha = clamp255((int) (220.0D * visibility * fade));
            if (alpha <= 0) {
                continue;
            }

            boolean bright = (index & 1) == 0;
            drawEmberStar(builder, pose, x, y, z, scale, alpha, bright);
        }
    }

    /**
     * Three flat diamonds share a vertical axis: one in the XY plane, one in the ZY plane, and one
     * on the X = Z diagonal, drawn at 100%, 88% and 72% alpha.
     */
    private static void drawEmberStar(BufferBuilder builder,
                                      Matrix4f pose,
                                      double x,
                                      double y,
                                      double z,
                                      double scale,
                                      int alpha,
                                      boolean bright) {
        int red = bright ? 240 : 126;
        int green = bright ? 178 : 28;
        int blue = bright ? 255 : 224;

        quad(builder, pose,
                x - scale, y, z,
                x, y + scale, z,
                x + scale, y, z,
                x, y - scale, z,
                red, green, blue, alpha);

        quad(builder, pose,
                x, y, z - scale,
                x, y + scale, z,
                x, y, z + scale,
                x, y - scale, z,
                red, green, blue, (int) (alpha * 0.88D));

        // The 0.72 factor on both X and Z puts the diagonal tips 0.72 × √2 ≈ 1.02 × scale from the
        // centre, close to the reach of the other two diamonds.
        quad(builder, pose,
                x - scale * 0.72D, y, z - scale * 0.72D,
                x, y + scale, z,
                x + scale * 0.72D, y, z + scale * 0.72D,
                x, y - scale, z,
                red, green, blue, (int) (alpha * 0.72D));
    }

    private static void drawPurpleFlameLicks(BufferBuilder builder,
                                             Matrix4f pose,
                                             double anchorX,
                                             double anchorZ,
                                             double bottomY,
                                             double tipY,
                                             double timeSeconds,
                                             double visibility,
                                             double handPhase) {
        // 18 licks loop at 0.115 per second (about 8.7 s per pass). handPhase shifts both their
        // positions along the blade and their starting angle, so two calls with different
        // handPhase values do not overlap.
        int licks = 18;

        for (int index = 0; index < licks; index++) {
            double progress = (index / (double) licks + handPhase + timeSeconds * 0.115D) % 1.0D;
            double rise = Math.sin(Math.PI * progress);
            // The angle turns backwards at 3.15 rad/s and jitters by ±0.18 rad.
            double angle = handPhase * TWO_PI + index * 2.399D - timeSeconds * 3.15D + Math.sin(timeSeconds * 2.0D + index) * 0.18D;

            double radiusX = 0.105D + 0.045D * Math.sin(timeSeconds * 4.0D + index);
            // The path is a flat ellipse around the anchor: about 0.06–0.15 in X and 0.215–0.325
            // in Z.
            double radiusZ = 0.270D + 0.055D * Math.cos(timeSeconds * 3.3D + index * 1.4D);

            double x = anchorX + Math.cos(angle) * radiusX;
            double y = bottomY + (tipY - bottomY) * progress;
            double z = anchorZ + Math.sin(angle) * radiusZ;

            double height = 0.130D + 0.065D * rise;
            double width = 0.030D + 0.030D * rise;
            double dx = Math.cos(angle);
            double dz = Math.sin(angle);

            int darkAlpha = clamp255((int) (160.0D * visibility * (0.42D + 0.58D * rise)));
            int brightAlpha = clamp255((int) (235.0D * visibility * (0.45D + 0.55D * rise)));

            if (darkAlpha <= 0) {
                continue;
            }

            // The dark outer diamond and the small hot tip face along the radial direction (dx,
            // dz), and the bright middle one is turned 90 degrees, so the layers cross.
            drawFlameDiamond(builder, pose, x, y, z, width * 1.45D, height * 1.20D, dx, dz, 34, 4, 76, darkAlpha);
            drawFlameDiamond(builder, pose, x, y + height * 0.06D, z, width * 0.82D, height * 0.82D, Math.cos(angle + Math.PI * 0.5D), Math.sin(angle + Math.PI * 0.5D), 180, 44, 255, brightAlpha);
            drawFlameDiamond(builder, pose, x, y + height * 0.11D, z, width * 0.42D, height * 0.52D, dx, dz, 244, 178, 255, brightAlpha);
        }
    }

    /**
     * Builds two crossed kite shapes. (lean0, lean2) sets the horizontal direction of the width,
     * and its length scales the reach, so callers pass unit vectors.
     */
    private static void drawFlameDiamond(BufferBuilder builder,
                                         Matrix4f pose,
                                         double cx,
                                         double cy,
                                         double cz,
                                         double width,
                                         double height,
                                         double lean0,
                                         double lean2,
                                         int red,
                                         int green,
                                         int blue,
                                         int alpha) {
        // Example with lean (1, 0), width 0.1 and height 0.2: the first kite runs from cy + 0.2 at
        // the top to cy − 0.076 at the bottom, with its sides at cx ± 0.1.
        double ox = lean0 * width;
        double oz = lean2 * width;

        quad(builder, pose,
                cx, cy + height, cz,
                cx + ox, cy, cz + oz,
                cx, cy - height * 0.38D, cz,
                cx - ox, cy, cz - oz,
                red, green, blue, alpha);

        // In the second kite the top and bottom are pushed sideways along (−lean2, lean0), so it
        // leans across the first. For the example above, its top is at (cx, cy + 0.124, cz + 0.1)
        // and its bottom at (cx, cy − 0.04, cz − 0.1), and its sides reach only 68% of the width.
        // It is drawn at 82% alpha.
        quad(builder, pose,
                cx - oz, cy + height * 0.62D, cz + ox,
                cx + ox * 0.68D, cy, cz + oz * 0.68D,
                cx + oz, cy - height * 0.20D, cz - ox,
                cx - ox * 0.68D, cy, cz - oz * 0.68D,
                red, green, blue, (int) (alpha * 0.82D));
    }

    /**
     * Ten axis-aligned plates, each covered with a lava pattern on all four of its sides. Phases
     * run from 0.02 to 1.04 so that neighbouring plates move out of step.
     */
    private static void drawActualBladeFaceLava(BufferBuilder builder,
                                                Matrix4f pose,
                                                double timeSeconds,
                                                double visibility) {
        drawBladeBox(builder, pose, 7.6D, 5.0D, 3.9D, 9.2D, 9.0D, 5.0D, timeSeconds, visibility, 0.020D);
        drawBladeBox(builder, pose, 8.0D, 16.9D, 6.0D, 8.8D, 25.9D, 12.0D, timeSeconds, visibility, 0.110D);
        drawBladeBox(builder, pose, 8.0D, 5.0D, 5.0D, 8.8D, 16.9D, 13.0D, timeSeconds, visibility, 0.230D);
        drawBladeBox(builder, pose, 7.6D, 9.0D, 4.9D, 9.2D, 17.0D, 6.0D, timeSeconds, visibility, 0.370D);
        drawBladeBox(builder, pose, 7.6D, 17.0D, 5.9D, 9.2D, 26.0D, 7.0D, timeSeconds, visibility, 0.510D);
        drawBladeBox(builder, pose, 7.6D, 25.9D, 7.0D, 9.2D, 29.9D, 8.0D, timeSeconds, visibility, 0.640D);
        drawBladeBox(builder, pose, 7.6D, 25.9D, 10.0D, 9.2D, 29.9D, 11.0D, timeSeconds, visibility, 0.730D);
        drawBladeBox(builder, pose, 7.6D, 17.0D, 11.0D, 9.2D, 26.0D, 12.1D, timeSeconds, visibility, 0.820D);
        drawBladeBox(builder, pose, 7.6D, 5.0D, 13.0D, 9.2D, 9.0D, 14.1D, timeSeconds, visibility, 0.910D);
        drawBladeBox(builder, pose, 7.6D, 9.0D, 12.0D, 9.2D, 17.0D, 13.1D, timeSeconds, visibility, 1.040D);
    }

    /**
     * The box's Y and cross spans are shrunk by 0.002 on every side, and each face is pushed 0.004
     * outward. The two X faces and the two Z edges get phase offsets of 0, 0.37, 0.18 and 0.55 so
     * that no two sides move together.
     */
    private static void drawBladeBox(BufferBuilder builder,
                                     Matrix4f pose,
                                     double minX,
                                     double minY,
                                     double minZ,
                                     double maxX,
                                     double maxY,
                                     double maxZ,
                                     double timeSeconds,
                                     double visibility,
                                     double phase) {
        double x0 = modelCoord(minX);
        double y0 = modelCoord(minY);
        double z0 = modelCoord(minZ);
        double x1 = modelCoord(maxX);
        double y1 = modelCoord(maxY);
        double z1 = modelCoord(maxZ);

        double crusting = 0.002D;
        double outset = 0.0040D;

        // The sign picks each face's quad winding: −1 for the min-side face and +1 for the
        // max-side face.
        drawBladeXFace(builder, pose, x0 - outset, y0 + crusting, y1 - crusting, z0 + crusting, z1 - crusting, timeSeconds, visibility, phase, -1.0D);
        drawBladeXFace(builder, pose, x1 + outset, y0 + crusting, y1 - crusting, z0 + crusting, z1 - crusting, timeSeconds, visibility, phase + 0.37D, 1.0D);

        drawBladeZEdge(builder, pose, z0 - outset, y0 + crusting, y1 - crusting, x0 + crusting, x1 - crusting, timeSeconds, visibility, phase + 0.18D, -1.0D);
        drawBladeZEdge(builder, pose, z1 + outset, y0 + crusting, y1 - crusting, x0 + crusting, x1 - crusting, timeSeconds, visibility, phase + 0.55D, 1.0D);
    }

    /**
     * Converts model pixels to block units by dividing by 16. Example: 7.6 px becomes 0.475.
     */
    private static double modelCoord(double value) {
        return value / 16.0D;
    }

    /**
     * Lava overload. Three winding bands, each narrower and brighter than the one before, plus
     * three sparks, all drawn on one YZ face. It adds nothing for an empty Y or Z range.
     */
    private static void drawBladeXFace(BufferBuilder builder,
                                       Matrix4f pose,
                                       double x,
                                       double minY,
                                       double maxY,
                                       double minZ,
                                       double maxZ,
                                       double timeSeconds,
                                       double visibility,
                                       double phase,
                                       double outwardSign) {
        if (maxY <= minY || maxZ <= minZ) {
            return;
        }

        double height = maxY - minY;
        double width = maxZ - minZ;
        double centre = (minZ + maxZ) * 0.50D;
        // The band centre can swing ±34% of the face width from the middle.
        double spread = width * 0.34D;

        // Example from the first lava plate: the face is 0.246 tall and 0.06475 wide. The first
        // band then has half-width 0.0117 and makes 1 + 0.246 × 1.45 ≈ 1.36 turns over the face.
        drawBladeFaceBand(builder, pose, x, minY, maxY, minZ, maxZ, centre, spread, timeSeconds, visibility, width * 0.180D, 1.00D + height * 1.45D, phase, outwardSign, 115, 21, 3, 188);
        drawBladeFaceBand(builder, pose, x, minY, maxY, minZ, maxZ, centre, spread * 0.84D, timeSeconds, visibility, width * 0.105D, 1.00D + height * 1.45D, phase + 0.29D, outwardSign, 255, 72, 6, 238);
        // The third band has negative turns (−0.98 in the example above), so it winds the other
        // way and crosses the first two.
        drawBladeFaceBand(builder, pose, x, minY, maxY, minZ, maxZ, centre, spread * 0.62D, timeSeconds, visibility, width * 0.060D, -0.70D - height * 1.15D, phase + 0.61D, outwardSign, 255, 228, 72, 250);
        drawBladeFaceSpark(builder, pose, x, minY, maxY, minZ, maxZ, timeSeconds, visibility, phase + 0.43D, 255, 112, 12, 232);
    }

    private static void drawBladeFaceBand(BufferBuilder builder,
                                          Matrix4f pose,
                                          double x,
                                          double minY,
                                          double maxY,
                                          double minZ,
                                          double maxZ,
                                          double centre,
                                          double spread,
                                          double timeSeconds,
                                          double visibility,
                                          double halfHeight,
                                          double turns,
                                          double phase,
                                          double outwardSign,
                                          int red,
                                          int green,
                                          int blue,
                                          int alpha) {
        // Fourteen steps give fifteen rows and at most fourteen quads.
        int steps = 14;

        double previousLowY = 0.0D;
        double previousLowZ = 0.0D;
        double previousHighY = 0.0D;
        double previousHighZ = 0.0D;
        int previousAlpha = 0;
        boolean hasPrevious = false;

        for (int step = 0; step <= steps; step++) {
            double progress = step / (double) steps;
            double ribbon = Math.sin(Math.PI * progress);
            // The angle advances by 2π × turns over the face and scrolls at 5.8 rad/s.
            double angle = phase + TWO_PI * turns * progress - timeSeconds * 5.8D;
            double y = minY + (maxY - minY) * progress;
            // The centre is kept at least halfHeight inside each edge. In the example, centre ±
            // spread spans 0.2561–0.3002 but is held to 0.2574–0.2989. If halfHeight were more
            // than half the width, clamp would return the upper bound (maxZ − halfHeight) for any
            // centre value.
            double crossZ = clamp(centre + Math.sin(angle) * spread, minZ + halfHeight, maxZ - halfHeight);
            // localHalf has a floor of 0.006, which can exceed halfHeight on narrow faces; the
            // third example band has halfHeight 0.0039. The Z clamps below then hold the quad
            // inside the face.
            double localHalf = Math.max(0.006D, halfHeight * (0.58D + 0.42D * ribbon));
            // The segment alpha is the base alpha × visibility, falling to 50% at both ends.
            int segmentAlpha = clamp255((int) (alpha * visibility * (0.50D + 0.50D * ribbon)));

            double lowY = y;
            double lowZ = clamp(crossZ - localHalf, minZ, maxZ);
            double highY = y;
            double highZ = clamp(crossZ + localHalf, minZ, maxZ);

            // A quad uses the lower alpha of its two rows and is skipped when either row's alpha
            // is zero.
            if (hasPrevious && segmentAlpha > 0 && previousAlpha > 0) {
                int quadAlpha = Math.min(segmentAlpha, previousAlpha);
                // Winding follows the side the face points to.
                if (outwardSign < 0.0D) {
                    quad(builder, pose, x, previousHighY, previousHighZ, x, highY, highZ, x, lowY, lowZ, x, previousLowY, previousLowZ, red, green, blue, quadAlpha);
                } else {
                    quad(builder, pose, x, previousLowY, previousLowZ, x, lowY, lowZ, x, highY, highZ, x, previousHighY, previousHighZ, red, green, blue, quadAlpha);
                }
            }

            previousLowY = lowY;
            previousLowZ = lowZ;
            previousHighY = highY;
            previousHighZ = highZ;
            previousAlpha = segmentAlpha;
            hasPrevious = true;
        }
    }

    private static void drawBladeFaceSpark(BufferBuilder builder,
                                           Matrix4f pose,
                                           double x,
                                           double minY,
                                           double maxY,
                                           double minZ,
                                           double maxZ,
                                           double timeSeconds,
                                           double visibility,
                                           double phase,
                                           int red,
                                           int green,
                                           int blue,
                                           int alpha) {
        // Sparks are skipped on faces no taller or wider than 0.040 block units (0.64 px).
        double height = maxY - minY;
        double width = maxZ - minZ;
        if (height <= 0.040D || width <= 0.040D) {
            return;
        }

        int sparks = 3;
        for (int index = 0; index < sparks; index++) {
            // Three sparks are spaced 0.333 apart and climb at 0.22 per second.
            double progress = (phase + index * 0.333D + timeSeconds * 0.220D) % 1.0D;
            double pulse = 0.5D + 0.5D * Math.sin(timeSeconds * 8.0D + index * 1.7D + phase);
            double y = minY + height * progress;
            // The spark's Z stays between 22% and 78% of the face width.
            double z = minZ + width * (0.22D + 0.56D * (0.5D + 0.5D * Math.sin(timeSeconds * 5.0D + index + phase)));
            // Both half sizes have a floor of 0.010. On the 0.246 × 0.0648 face that floor wins on
            // both axes, so each spark is a 0.02 × 0.02 diamond in the YZ plane.
            double halfHeight = Math.max(0.010D, height * 0.030D);
            double halfWidth = Math.max(0.010D, width * 0.045D);

            quad(builder, pose,
                    x, y - halfHeight, z,
                    x, y, z + halfWidth,
                    x, y + halfHeight, z,
                    x, y, z - halfWidth,
                    red, green, blue,
                    clamp255((int) (alpha * visibility * (0.40D + 0.60D * pulse))));
        }
    }

    /**
     * A single orange band (255,86,8) winding 1.4 turns up a Z-facing side. It adds nothing for an
     * empty Y or X range.
     */
    private static void drawBladeZEdge(BufferBuilder builder,
                                       Matrix4f pose,
                                       double z,
                                       double minY,
                                       double maxY,
                                       double minX,
                                       double maxX,
                                       double timeSeconds,
                                       double visibility,
                                       double phase,
                                       double outwardSign) {
        if (maxY <= minY || maxX <= minX) {
            return;
        }

        double centre = (minX + maxX) * 0.50D;
        // Example: on an X span of 0.096, spread is 0.023 and localHalf (below) is 0.0173.
        double spread = Math.max(0.003D, (maxX - minX) * 0.24D);
        int steps = 8;

        double previousLowY = 0.0D;
        double previousLowX = 0.0D;
        double previousHighY = 0.0D;
        double previousHighX = 0.0D;
        int previousAlpha = 0;
        boolean hasPrevious = false;

        for (int step = 0; step <= steps; step++) {
            double progress = step / (double) steps;
            double ribbon = Math.sin(Math.PI * progress);
            double y = minY + (maxY - minY) * progress;
            // Here only the centre is clamped to the face. Near the edges the low and high clamps
            // below make the band narrower instead of shifting it.
            double crossX = clamp(centre + Math.sin(phase + TWO_PI * progress * 1.4D - timeSeconds * 5.5D) * spread, minX, maxX);
            double localHalf = Math.max(0.004D, (maxX - minX) * 0.18D);
            // The base alpha is a fixed 150 × visibility, falling to 45% at the ends.
            int segmentAlpha = clamp255((int) (150.0D * visibility * (0.45D + 0.55D * ribbon)));

            double lowX = clamp(crossX - localHalf, minX, maxX);
            double highX = clamp(crossX + localHalf, minX, maxX);

            if (hasPrevious && segmentAlpha > 0 && previousAlpha > 0) {
                int quadAlpha = Math.min(segmentAlpha, previousAlpha);
                if (outwardSign < 0.0D) {
                    quad(builder, pose, previousHighX, previousHighY, z, highX, y, z, lowX, y, z, previousLowX, previousLowY, z, 255, 86, 8, quadAlpha);
                } else {
                    quad(builder, pose, previousLowX, previousLowY, z, lowX, y, z, highX, y, z, previousHighX, previousHighY, z, 255, 86, 8, quadAlpha);
                }
            }

            previousLowY = y;
            previousLowX = lowX;
            previousHighY = y;
            previousHighX = highX;
            previousAlpha = segmentAlpha;
            hasPrevious = true;
        }
    }

    /**
     * A wavy YZ-plane ribbon whose width is kept perpendicular to its own curve, over 78 segments.
     */
    private static void drawBladeFaceRibbon(BufferBuilder builder,
                                            Matrix4f pose,
                                            double x,
                                            double minY,
                                            double maxY,
                                            double baseZ,
                                            double amplitude,
                                            double timeSeconds,
                                            double visibility,
                                            double thickness,
                                            double turns,
                                            double phase,
                                            int red,
                                            int green,
                                            int blue,
                                            int alpha) {
        int samples = 78;
        double previousLowY = 0.0D;
        double previousLowZ = 0.0D;
        double previousHighY = 0.0D;
        double previousHighZ = 0.0D;
        int previousAlpha = 0;
        boolean hasPrevious = false;

        for (int sample = 0; sample <= samples; sample++) {
            double progress = sample / (double) samples;
            double warm = Math.sin(Math.PI * progress);
            double angle = phase + TWO_PI * turns * progress - timeSeconds * 5.7D + Math.sin(timeSeconds * 2.2D + progress * 14.0D + phase) * 0.10D;
            double y = minY + (maxY - minY) * progress;
            double centreZ = baseZ + Math.sin(angle) * amplitude + Math.sin(timeSeconds * 5.1D + progress * 23.0D + phase) * 0.010D;
            // Slope of the curve, used to keep the ribbon width perpendicular to it.
            double slope = -(Math.cos(angle) * amplitude * turns * TWO_PI / Math.max(0.001D, maxY - minY));
            // (slope, 1) normalised is at right angles to the curve's direction (1, −slope) in YZ.
            // Example: amplitude 0.05, turns 1, span 0.5 and angle 0 give slope −0.628, length
            // 1.181 and unit (−0.532, 0.847).
            double length = Math.sqrt(slope * slope + 1.0D);
            double unitY = slope / length;
            double unitZ = 1.0D / length;

            // The half-width grows from 70% of thickness at the ends to 100% in the middle.
            double localHalf = thickness * (0.70D + 0.30D * warm);
            double lowY = y - unitY * localHalf;
            double lowZ = centreZ - unitZ * localHalf;
            double highY = y + unitY * localHalf;
            double highZ = centreZ + unitZ * localHalf;

            int segmentAlpha = clamp255((int) (alpha * visibility * (0.52D + 0.48D * warm)));
            if (hasPrevious && segmentAlpha > 0 && previousAlpha > 0) {
                int quadAlpha = Math.min(segmentAlpha, previousAlpha);
                // Each segment is added in both windings.
                quad(builder, pose, x, previousHighY, previousHighZ, x, highY, highZ, x, lowY, lowZ, x, previousLowY, previousLowZ, red, green, blue, quadAlpha);
                quad(builder, pose, x, previousLowY, previousLowZ, x, lowY, lowZ, x, highY, highZ, x, previousHighY, previousHighZ, red, green, blue, quadAlpha);
            }

            previousLowY = lowY;
            previousLowZ = lowZ;
            previousHighY = highY;
            previousHighZ = highZ;
            previousAlpha = segmentAlpha;
            hasPrevious = true;
        }
    }

    /**
     * 16 double-wound diamond beads ride a sine path in the YZ plane at x and climb at 0.16 per
     * second.
     */
    private static void drawBladeFaceBeads(BufferBuilder builder,
                                           Matrix4f pose,
                                           double x,
                                           double minY,
                                           double maxY,
                                           double baseZ,
                                           double amplitude,
                                           double timeSeconds,
                                           double visibility,
                                           double phase,
                                           int red,
                                           int green,
                                           int blue,
                                           int alpha) {
        int beads = 16;
        for (int index = 0; index < beads; index++) {
            double progress = (index / (double) beads + timeSeconds * 0.160D + phase) % 1.0D;
            double warm = Math.sin(Math.PI * progress);
            // The angle advances by the constant 13.194689145077131 over the face and scrolls at 6
            // rad/s.
            double angle = phase + 13.194689145077131D * progress - timeSeconds * 6.0D;
            double y = minY + (maxY - minY) * progress + Math.sin(timeSeconds * 7.0D + index * 1.8D) * 0.010D;
            double z = baseZ + Math.sin(angle) * amplitude * 0.92D;
            // head runs from 0.030 to 0.042, and the diamond's Z half-width is 70% of that.
            double head = 0.030D + 0.012D * (0.5D + 0.5D * Math.sin(timeSeconds * 8.0D + index));
            double length = head * 0.70D;

            int beadAlpha = clamp255((int) (alpha * visibility * (0.55D + 0.45D * warm)));
            if (beadAlpha <= 0) {
                continue;
            }

            quad(builder, pose,
                    x, y - head, z,
                    x, y, z + length,
                    x, y + head, z,
                    x, y, z - length,
                    red, green, blue, beadAlpha);

            quad(builder, pose,
                    x, y, z - length,
                    x, y + head, z,
                    x, y, z + length,
                    x, y - head, z,
                    red, green, blue, beadAlpha);
        }
    }

    /**
     * A tube-like helix around a vertical axis. Each of its 82 segments adds a flat strip across
     * the radial direction in both windings and a thin four-sided tube along the curve.
     */
    private static void drawBladeHuggingCoil(BufferBuilder builder,
                                             Matrix4f pose,
                                             double centerX,
                                             double centerZ,
                                             double minY,
                                             double maxY,
                                             double timeSeconds,
                                             double visibility,
                                             double horizontalRadius,
                                             double depthRadius,
                                             double tubeRadius,
                                             double turns,
                                             double phase,
                                             int red,
                                             int green,
                                             int blue,
                                             int alpha) {
        int samples = 82;
        double previousInnerX = 0.0D;
        double previousInnerY = 0.0D;
        double previousInnerZ = 0.0D;
        double previousOuterX = 0.0D;
        double previousOuterY = 0.0D;
        double previousOuterZ = 0.0D;
        int previousAlpha = 0;
        boolean hasPrevious = false;

        for (int sample = 0; sample <= samples; sample++) {
            double progress = sample / (double) samples;
            double warm = Math.sin(Math.PI * progress);
            // The angle makes `turns` turns over the height, scrolls at 5.9 rad/s and jitters by
            // ±0.10 rad.
            double angle = phase + TWO_PI * turns * progress - timeSeconds * 5.9D + Math.sin(timeSeconds * 2.4D + progress * 15.0D + phase) * 0.10D;
            double curveX = centerX + Math.cos(angle) * horizontalRadius;
            double curveY = minY + (maxY - minY) * progress + Math.sin(timeSeconds * 4.7D + progress * 17.0D + phase) * 0.007D;
            double curveZ = centerZ + Math.sin(angle) * depthRadius;
            // The outward direction in the horizontal plane is used as the strip's width
            // direction. With unequal horizontal and depth radii it is not exactly normal to the
            // ellipse.
            double normalX = Math.cos(angle);
            double normalZ = Math.sin(angle);
            // The half-width grows from 60% of tubeRadius at the ends to 100% mid-coil.
            double localRadius = tubeRadius * (0.60D + 0.40D * warm);
            double innerX = curveX - normalX * localRadius;
            double innerY = curveY;
            double innerZ = curveZ - normalZ * localRadius;
            double outerX = curveX + normalX * localRadius;
            double outerY = curveY;
            double outerZ = curveZ + normalZ * localRadius;
            int segmentAlpha = clamp255((int) (alpha * visibility * (0.50D + 0.50D * warm)));

            if (hasPrevious && segmentAlpha > 0 && previousAlpha > 0) {
                int quadAlpha = Math.min(segmentAlpha, previousAlpha);
                quad(builder, pose, previousOuterX, previousOuterY, previousOuterZ, outerX, outerY, outerZ, innerX, innerY, innerZ, previousInnerX, previousInnerY, previousInnerZ, red, green, blue, quadAlpha);
                quad(builder, pose, previousInnerX, previousInnerY, previousInnerZ, innerX, innerY, innerZ, outerX, outerY, outerZ, previousOuterX, previousOuterY, previousOuterZ, red, green, blue, quadAlpha);
                // The midpoint of the previous inner and outer points is the previous curve point,
                // so the tube runs from curve point to curve point, with radius at least 0.018 and
                // 70% alpha.
                drawTubeSegment(builder, pose, (previousInnerX + previousOuterX) * 0.5D, previousOuterY, (previousInnerZ + previousOuterZ) * 0.5D,
                        curveX, curveY, curveZ, Math.max(0.018D, tubeRadius * 0.30D), red, green, blue, (int) (quadAlpha * 0.70D));
            }

            previousInnerX = innerX;
            previousInnerY = innerY;
            previousInnerZ = innerZ;
            previousOuterX = outerX;
            previousOuterY = outerY;
            previousOuterZ = outerZ;
            previousAlpha = segmentAlpha;
            hasPrevious = true;
        }
    }

    /**
     * 18 beads orbit the same ellipse as the coil and climb at 0.18 per second. Each is two
     * diamonds crossed at right angles, the second at 86% alpha.
     */
    private static void drawBladeCoilBeads(BufferBuilder builder,
                                           Matrix4f pose,
                                           double centerX,
                                           double centerZ,
                                           double minY,
                                           double maxY,
                                           double timeSeconds,
                                           double visibility,
                                           double horizontalRadius,
                                           double depthRadius,
                                           double phase,
                                           int red,
                                           int green,
                                           int blue,
                                           int alpha) {
        int beads = 18;
        for (int index = 0; index < beads; index++) {
            double progress = (index / (double) beads + timeSeconds * 0.180D + phase) % 1.0D;
            double warm = Math.sin(Math.PI * progress);
            // The angle advances by the constant 22.30530784048753 over the height and scrolls at
            // 6.2 rad/s.
            double angle = phase + 22.30530784048753D * progress - timeSeconds * 6.2D;
            double x = centerX + Math.cos(angle) * horizontalRadius;
            double y = minY + (maxY - minY) * progress + Math.sin(timeSeconds * 8.0D + index * 1.5D) * 0.010D;
            double z = centerZ + Math.sin(angle) * depthRadius;
            double head = 0.024D + 0.012D * (0.5D + 0.5D * Math.sin(timeSeconds * 8.0D + index));

            int beadAlpha = clamp255((int) (alpha * visibility * (0.55D + 0.45D * warm)));
            if (beadAlpha <= 0) {
                continue;
            }

            quad(builder, pose,
                    x - head, y, z,
                    x, y + head, z,
                    x + head, y, z,
                    x, y - head, z,
                    red, green, blue, beadAlpha);

            quad(builder, pose,
                    x, y, z - head,
                    x, y + head, z,
                    x, y, z + head,
                    x, y - head, z,
                    red, green, blue, (int) (beadAlpha * 0.86D));
        }
    }

    /**
     * A thick helical ribbon over 72 segments. Each segment adds three crossed strips, each in
     * both windings (one across the radial direction, one across the horizontal tangent, one
     * vertical through the centre), plus a tube along the centre line.
     */
    private static void drawMoltenRibbon(BufferBuilder builder,
                                         Matrix4f pose,
                                         double centerX,
                                         double centerZ,
                                         double bottomY,
                                         double tipY,
                                         double timeSeconds,
                                         double visibility,
                                         double amplitude,
                                         double halfWidth,
                                         double turns,
                                         double phase,
                                         int red,
                                         int green,
                                         int blue,
                                         int alpha) {
        int samples = 72;
        double previousOuterLeftX = 0.0D;
        double previousOuterLeftY = 0.0D;
        double previousOuterLeftZ = 0.0D;
        double previousOuterRightX = 0.0D;
        double previousOuterRightY = 0.0D;
        double previousOuterRightZ = 0.0D;
        double previousCenterX = 0.0D;
        double previousCenterY = 0.0D;
        double previousCenterZ = 0.0D;
        double previousSurfaceDepth = 0.0D;
        double previousInnerLeftX = 0.0D;
        double previousInnerLeftZ = 0.0D;
        double previousInnerRightX = 0.0D;
        double previousInnerRightZ = 0.0D;
        int previousAlpha = 0;
        boolean hasPrevious = false;

        for (int sample = 0; sample <= samples; sample++) {
            double progress = sample / (double) samples;
            double heat = Math.sin(Math.PI * progress);
            double angle = phase + TWO_PI * turns * progress - timeSeconds * 5.9D + Math.sin(timeSeconds * 2.7D + progress * 17.0D + phase) * 0.12D;
            // The radius runs from 88% of amplitude at the ends to 100% mid-ribbon, with a ±0.012
            // ripple on top.
            double curveRadius = amplitude * (0.88D + 0.12D * heat) + Math.sin(timeSeconds * 6.1D + progress * 28.0D + phase) * 0.012D;
            double x = centerX + Math.cos(angle) * curveRadius;
            double y = bottomY + (tipY - bottomY) * progress + Math.sin(timeSeconds * 4.9D + progress * 19.0D + phase) * 0.010D;
            double z = centerZ + Math.sin(angle) * curveRadius;

            // localWidth is twice halfWidth, scaled from 52% at the ends to 100% in the middle.
            double localWidth = halfWidth * 2.0D * (0.52D + 0.48D * heat);
            double normalX = Math.cos(angle);
            double normalZ = Math.sin(angle);
            double tangentX = -normalZ;
            double tangentZ = normalX;
            double outerLeftX = x - normalX * localWidth;
            double outerLeftZ = z - normalZ * localWidth;
            double outerRightX = x + normalX * localWidth;
            double outerRightZ = z + normalZ * localWidth;
            // The inner strip runs across the curve, perpendicular to the outer one.
            double innerWidth = localWidth * 0.86D;
            double innerLeftX = x - tangentX * innerWidth;
            double innerLeftZ = z - tangentZ * innerWidth;
            double innerRightX = x + tangentX * innerWidth;
            double innerRightZ = z + tangentZ * innerWidth;
            // The vertical strip's half-height is 1.12 × localWidth.
            double surfaceDepth = localWidth * 1.12D;
            // The base alpha falls to 48% at the ends. The strips then use 100%, 92% and 82% of
            // each segment's alpha, and the tube uses 88%.
            int segmentAlpha = clamp255((int) (alpha * visibility * (0.48D + 0.52D * heat)));

            if (hasPrevious && segmentAlpha > 0 && previousAlpha > 0) {
                int quadAlpha = Math.min(segmentAlpha, previousAlpha);
                quad(builder, pose,
                        previousOuterRightX, previousOuterRightY, previousOuterRightZ,
                        outerRightX, y, outerRightZ,
                        outerLeftX, y, outerLeftZ,
                        previousOuterLeftX, previousOuterLeftY, previousOuterLeftZ,
                        red, green, blue, quadAlpha);

                quad(builder, pose,
                        previousOuterLeftX, previousOuterLeftY, previousOuterLeftZ,
                        outerLeftX, y, outerLeftZ,
                        outerRightX, y, outerRightZ,
                        previousOuterRightX, previousOuterRightY, previousOuterRightZ,
                        red, green, blue, quadAlpha);

                // The inner strip reuses the outer rows' Y values; every point in a row shares the
                // same y, so this gives the same result.
                quad(builder, pose,
                        previousInnerRightX, previousOuterRightY, previousInnerRightZ,
                        innerRightX, y, innerRightZ,
                        innerLeftX, y, innerLeftZ,
                        previousInnerLeftX, previousOuterLeftY, previousInnerLeftZ,
                        red, green, blue, (int) (quadAlpha * 0.92D));

                quad(builder, pose,
                        previousInnerLeftX, previousOuterLeftY, previousInnerLeftZ,
                        innerLeftX, y, innerLeftZ,
                        innerRightX, y, innerRightZ,
                        previousInnerRightX, previousOuterRightY, previousInnerRightZ,
                        red, green, blue, (int) (quadAlpha * 0.92D));

                quad(builder, pose,
                        previousCenterX, previousCenterY + previousSurfaceDepth, previousCenterZ,
                        x, y + surfaceDepth, z,
                        x, y - surfaceDepth, z,
                        previousCenterX, previousCenterY - previousSurfaceDepth, previousCenterZ,
                        red, green, blue, (int) (quadAlpha * 0.82D));

                quad(builder, pose,
                        previousCenterX, previousCenterY - previousSurfaceDepth, previousCenterZ,
                        x, y - surfaceDepth, z,
                        x, y + surfaceDepth, z,
                        previousCenterX, previousCenterY + previousSurfaceDepth, previousCenterZ,
                        red, green, blue, (int) (quadAlpha * 0.82D));

                // The tube radius is at least 0.030 and otherwise 24% of localWidth.
                drawTubeSegment(builder, pose,
                        previousCenterX, previousCenterY, previousCenterZ,
                        x, y, z,
                        Math.max(0.030D, localWidth * 0.24D),
                        red, green, blue, (int) (quadAlpha * 0.88D));
            }

            previousOuterLeftX = outerLeftX;
            previousOuterLeftY = y;
            previousOuterLeftZ = outerLeftZ;
            previousOuterRightX = outerRightX;
            previousOuterRightY = y;
            previousOuterRightZ = outerRightZ;
            previousCenterX = x;
            previousCenterY = y;
            previousCenterZ = z;
            previousSurfaceDepth = surfaceDepth;
            previousInnerLeftX = innerLeftX;
            previousInnerLeftZ = innerLeftZ;
            previousInnerRightX = innerRightX;
            previousInnerRightZ = innerRightZ;
            previousAlpha = segmentAlpha;
            hasPrevious = true;
        }
    }

    /**
     * 18 beads on a helix climb at 0.17 per second. Each adds four diamond quads: one XY diamond
     * in both windings, then a horizontal XZ diamond and a YZ diamond at 86% alpha.
     */
    private static void drawMoltenBeads(BufferBuilder builder,
                                        Matrix4f pose,
                                        double centerX,
                                        double centerZ,
                                        double bottomY,
                                        double tipY,
                                        double timeSeconds,
                                        double visibility,
                                        double amplitude,
                                        double turns,
                                        double phase,
                                        int red,
                                        int green,
                                        int blue,
                                        int alpha) {
        int beads = 18;
        for (int index = 0; index < beads; index++) {
            double progress = (index / (double) beads + timeSeconds * 0.170D + phase) % 1.0D;
            double heat = Math.sin(Math.PI * progress);
            double angle = phase + TWO_PI * turns * progress - timeSeconds * 6.4D;
            double radius = amplitude * (0.92D + 0.08D * heat);
            double x = centerX + Math.cos(angle) * radius;
            double y = bottomY + (tipY - bottomY) * progress + Math.sin(timeSeconds * 8.0D + progress * 15.0D) * 0.014D;
            double z = centerZ + Math.sin(angle) * radius;
            // diamond, the half size, runs from 0.017 to 0.034 and pulses at 9 rad/s.
            double diamond = 0.017D + 0.017D * (0.5D + 0.5D * Math.sin(timeSeconds * 9.0D + index * 1.7D));
            int beadAlpha = clamp255((int) (alpha * visibility * (0.55D + 0.45D * heat)));
            if (beadAlpha <= 0) {
                continue;
            }

            quad(builder, pose,
                    x, y - diamond, z,
                    x + diamond, y, z,
                    x, y + diamond, z,
                    x - diamond, y, z,
                    red, green, blue, beadAlpha);

            quad(builder, pose,
                    x - diamond, y, z,
                    x, y + diamond, z,
                    x + diamond, y, z,
                    x, y - diamond, z,
                    red, green, blue, beadAlpha);

            quad(builder, pose,
                    x - diamond, y, z,
                    x, y, z + diamond,
                    x + diamond, y, z,
                    x, y, z - diamond,
                    red, green, blue, (int) (beadAlpha * 0.86D));

            quad(builder, pose,
                    x, y - diamond, z,
                    x, y, z + diamond,
                    x, y + diamond, z,
                    x, y, z - diamond,
                    red, green, blue, (int) (beadAlpha * 0.86D));
        }
    }

    /**
     * Builds a four-sided tube of square cross-section from a to b, with no end caps. Nothing is
     * added for a zero-length segment or zero alpha.
     */
    private static void drawTubeSegment(BufferBuilder builder,
                                        Matrix4f pose,
                                        double ax,
                                        double ay,
                                        double az,
                                        double bx,
                                        double by,
                                        double bz,
                                        double radius,
                                        int red,
                                        int green,
                                        int blue,
                                        int alpha) {
        double dx = bx - ax;
        double dy = by - ay;
        double dz = bz - az;
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (distance <= 0.0001D || alpha <= 0) {
            return;
        }

        // Normalises the direction, so the side vectors below have unit length and radius is the
        // true half-width.
        dx /= distance;
        dy /= distance;
        dz /= distance;

        // First side vector: the direction crossed with world up, kept horizontal.
        double nx = -dz;
        double ny = 0.0D;
        double nz = dx;
        // For a vertical segment the cross product with up vanishes, and (1, 0, 0) is used
        // instead.
        double length = Math.sqrt(nx * nx + nz * nz);
        if (length <= 0.0001D) {
            nx = 1.0D;
            nz = 0.0D;
        } else {
            nx /= length;
            nz /= length;
        }

        // The second side vector is the direction crossed with the first one. Example: a = (0,0,0)
        // and b = (0,1,0) give n = (1,0,0) and b0 = (0,0,−1).
        double bx0 = dy * nz - dz * ny;
        double by0 = dz * nx - dx * nz;
        double bz0 = dx * ny - dy * nx;
        length = Math.sqrt(bx0 * bx0 + by0 * by0 + bz0 * bz0);
        if (length <= 0.0001D) {
            return;
        }
        bx0 /= length;
        by0 /= length;
        bz0 /= length;

        // Corners 0–3 ring the start point and 4–7 ring the end point, in the same order: +n, +b0,
        // −n, −b0.
        double p0x = ax + nx * radius;
        double p0y = ay + ny * radius;
        double p0z = az + nz * radius;
        double p1x = ax + bx0 * radius;
        double p1y = ay + by0 * radius;
        double p1z = az + bz0 * radius;
        double p2x = ax - nx * radius;
        double p2y = ay - ny * radius;
        double p2z = az - nz * radius;
        double p3x = ax - bx0 * radius;
        double p3y = ay - by0 * radius;
        double p3z = az - bz0 * radius;
        double p4x = bx + nx * radius;
        double p4y = by + ny * radius;
        double p4z = bz + nz * radius;
        double p5x = bx + bx0 * radius;
        double p5y = by + by0 * radius;
        double p5z = bz + bz0 * radius;
        double p6x = bx - nx * radius;
        double p6y = by - ny * radius;
        double p6z = bz - nz * radius;
        double p7x = bx - bx0 * radius;
        double p7y = by - by0 * radius;
        double p7z = bz - bz0 * radius;

        // The four side quads each join a start edge to the matching end edge.
        quad(builder, pose, p0x, p0y, p0z, p4x, p4y, p4z, p5x, p5y, p5z, p1x, p1y, p1z, red, green, blue, alpha);
        quad(builder, pose, p1x, p1y, p1z, p5x, p5y, p5z, p6x, p6y, p6z, p2x, p2y, p2z, red, green, blue, alpha);
        quad(builder, pose, p2x, p2y, p2z, p6x, p6y, p6z, p7x, p7y, p7z, p3x, p3y, p3z, red, green, blue, alpha);
        quad(builder, pose, p3x, p3y, p3z, p7x, p7y, p7z, p4x, p4y, p4z, p0x, p0y, p0z, red, green, blue, alpha);
    }

    /**
     * Adds exactly four vertices in the given order, as QUADS mode needs. The order sets the
     * winding.
     */
    private static void quad(BufferBuilder builder,
                             Matrix4f pose,
                             double x0,
                             double y0,
                             double z0,
                             double x1,
                             double y1,
                             double z1,
                             double x2,
                             double y2,
                             double z2,
                             double x3,
                             double y3,
                             double z3,
                             int red,
                             int green,
                             int blue,
                             int alpha) {
        vertex(builder, pose, x0, y0, z0, red, green, blue, alpha);
        vertex(builder, pose, x1, y1, z1, red, green, blue, alpha);
        vertex(builder, pose, x2, y2, z2, red, green, blue, alpha);
        vertex(builder, pose, x3, y3, z3, red, green, blue, alpha);
    }

    /**
     * Unpacks points stored as {x, y, z} arrays, as produced by rotateX; only indexes 0–2 are
     * read.
     */
    private static void quad(BufferBuilder builder,
                             Matrix4f pose,
                             double[] p0,
                             double[] p1,
                             double[] p2,
                             double[] p3,
                             int red,
                             int green,
                             int blue,
                             int alpha) {
        quad(builder, pose,
                p0[0], p0[1], p0[2],
                p1[0], p1[1], p1[2],
                p2[0], p2[1], p2[2],
                p3[0], p3[1], p3[2],
                red, green, blue, alpha);
    }

    private static void vertex(BufferBuilder builder,
                               Matrix4f pose,
                               double x,
                               double y,
                               double z,
                               int red,
                               int green,
                               int blue,
                               int alpha) {
        // Coordinates are narrowed to float here. The pose matrix goes to m_252986_ with them, the
        // colour goes to m_6122_, and m_5752_ ends the vertex.
        builder.m_252986_(pose, (float) x, (float) y, (float) z).m_6122_(red, green, blue, alpha).m_5752_();
    }

    private static double clamp(double value, double min, double max) {
        // Example: clamp(1.3, 0, 1) gives 1. When min is greater than max, any value below min
        // returns min and any other value returns max.
        return value < min ? min : Math.min(value, max);
    }

    private static double smooth(double value) {
        // The 3t² − 2t³ curve maps 0 to 0, 0.5 to 0.5 and 1 to 1, and is flat at both ends. For
        // example, 0.25 maps to 0.15625.
        return value * value * (3.0D - 2.0D * value);
    }

    private static int clamp255(int value) {
        // Keeps computed alphas within 0–255. Values are truncated to int before they get here, so
        // 167.5 becomes 167.
        return value < 0 ? 0 : Math.min(value, 255);
    }

}
