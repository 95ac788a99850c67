/*
 * Draws animated electric effects around a fixed box in model space for RyzesRavagerItem stacks
 * shown in hand or fixed contexts, writing coloured quads straight into one Tesselator buffer
 * under temporarily changed RenderSystem state. render checks the context and item, sets blend and
 * depth state, then passes the builder and pose matrix through the draw helpers, which all end in
 * drawTubeSegment or drawCuboid, then quad and vertex. Animation follows wall-clock time rather
 * than ticks, and randomness comes from a seeded integer hash, so one seed and time step always
 * give the same bolt shape. The item's mode picks a beam or orb indicator below the box, and in
 * orb mode a value read from the local player scales its size and brightness.
 */
package com.galtalin.arctanianarmor;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

public final class RyzesRavagerFistElectricRenderer {
    /**
     * Box bounds in block units, converted from sixteenths by modelCoord: X runs 0.3175 to 0.6825,
     * Y from -0.2575 to 0.07375, Z from 0.315 to 0.7025. Every effect is placed relative to these
     * six values, so changing one moves edges, bolts and indicators together.
     */
    private static final double FIST_X0 = modelCoord(5.08D);
    private static final double FIST_X1 = modelCoord(10.92D);
    private static final double FIST_Y0 = modelCoord(-4.12D);
    private static final double FIST_Y1 = modelCoord(1.18D);
    private static final double FIST_Z0 = modelCoord(5.04D);
    private static final double FIST_Z1 = modelCoord(11.24D);

    /**
     * Private constructor; the class holds only static helpers.
     */
    private RyzesRavagerFistElectricRenderer() {
    }

    public static void render(ItemStack stack,
                              ItemDisplayContext displayContext,
                              boolean leftHand,
                              PoseStack matrices,
                              MultiBufferSource buffers,
                              int light,
                              int overlay) {
        // The null check comes before the item lookup, so a null stack returns early instead of
        // being dereferenced, and no render state is changed on any early return.
        if (!isHeldContext(displayContext) || stack == null || !(stack.m_41720_() instanceof RyzesRavagerItem)) {
            return;
        }

        // The pose of the current stack entry is taken once and every vertex is transformed by it,
        // so changes to matrices after this point do not affect this draw.
        Matrix4f pose = matrices.m_85850_().m_252922_();

        // Translucent glow setup: blending on, culling off so quads show from both sides whatever
        // their winding, depth test on so nearer geometry still hides the effects, and depth
        // writes off so overlapping translucent tubes do not block each other.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.setShader(GameRenderer::m_172811_);

        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder builder = tesselator.m_85915_();
        // One QUADS batch collects every vertex from both draw passes below; each quad call adds
        // exactly four vertices, which QUADS mode needs.
        builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);

        // Milliseconds folded into 0 to 99.999 seconds, so the animation clock wraps every 100
        // seconds; for example 1234567 ms gives 34.567. Keeping time small also keeps values like
        // time * 18 well inside int range before the casts in the step computations.
        double time = (System.currentTimeMillis() % 100000L) / 1000.0D;
        boolean orbMode = RyzesRavagerItem.isOrbMode(stack);
        // Charge is only read in orb mode; beam mode passes 0.
        double chargeProgress = orbMode ? chargeProgress() : 0.0D;

        drawLowerFistElectricity(builder, pose, time);
        drawModeIndicator(builder, pose, time, orbMode, chargeProgress);

        tesselator.m_85914_();

        // Depth writes, culling and blending are set to fixed values after the batch, not back to
        // whatever was active before render ran.
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
    }

    /**
     * FIXED is accepted alongside the four hand contexts; any other context, such as GUI or
     * GROUND, returns false.
     */
    private static boolean isHeldContext(ItemDisplayContext context) {
        return context == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                || context == ItemDisplayContext.FIRST_PERSON_LEFT_HAND
                || context == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                || context == ItemDisplayContext.THIRD_PERSON_LEFT_HAND
                || context == ItemDisplayContext.FIXED;
    }

    /**
     * Three layers in fixed order: the box edge outline, bolts across the side and bottom faces,
     * then the glowing rectangle and falling bolts beneath the box.
     */
    private static void drawLowerFistElectricity(BufferBuilder builder, Matrix4f pose, double time) {
        drawFistEdgeGlow(builder, pose, time);
        drawSurfaceBolts(builder, pose, time);
        drawUnderFistElectricity(builder, pose, time);
    }

    private static void drawModeIndicator(BufferBuilder builder, Matrix4f pose, double time, boolean orbMode, double chargeProgress) {
        if (orbMode) {
            drawOrbModeIndicator(builder, pose, time, chargeProgress);
        } else {
            drawBeamModeIndicator(builder, pose, time);
        }
    }

    /**
     * Two outer tubes and two thinner bright cores run along X, 0.048 either side of the box's Z
     * centre and 0.052 below its bottom. pulse runs 0.36 to 1.0 at time * 12, so outer alpha spans
     * 54 to 150 and inner alpha 88 to 245.
     */
    private static void drawBeamModeIndicator(BufferBuilder builder, Matrix4f pose, double time) {
        double x0 = FIST_X0 - 0.030D;
        double x1 = FIST_X1 + 0.030D;
        double y = FIST_Y0 - 0.052D;
        double z = (FIST_Z0 + FIST_Z1) * 0.5D;
        double pulse = 0.68D + Math.sin(time * 12.0D) * 0.32D;
        int outerAlpha = clamp255((int) (150.0D * pulse));
        int innerAlpha = clamp255((int) (245.0D * pulse));

        drawTubeSegment(builder, pose, x0, y, z - 0.048D, x1, y, z - 0.048D, 0.0100D, 0, 84, 255, outerAlpha);
        drawTubeSegment(builder, pose, x0, y, z + 0.048D, x1, y, z + 0.048D, 0.0100D, 0, 84, 255, outerAlpha);
        // Cores are shortened by 0.028 at each end and dropped 0.002 so they sit inside the wider
        // outer tubes.
        drawTubeSegment(builder, pose, x0 + 0.028D, y - 0.002D, z - 0.048D, x1 - 0.028D, y - 0.002D, z - 0.048D, 0.0036D, 225, 250, 255, innerAlpha);
        drawTubeSegment(builder, pose, x0 + 0.028D, y - 0.002D, z + 0.048D, x1 - 0.028D, y - 0.002D, z + 0.048D, 0.0036D, 225, 250, 255, innerAlpha);

        // step changes 16 times per second, re-rolling spark positions; within one step the hash
        // gives the same positions every frame.
        int step = (int) Math.floor(time * 16.0D);
        // Five short sparks start alternately 0.060 to the -Z side (even i) and +Z side of the
        // centre, then run 0.035 to 0.057 along X toward the centre line while dropping 0.020;
        // their alpha stays fixed at 180.
        for (int i = 0; i < 5; i++) {
            double localX = lerp(x0 + 0.035D, x1 - 0.035D, random01(step * 977 + i * 131, 2));
            double localY = y;
            double localZ = z + (i % 2 == 0 ? -0.060D : 0.060D);
            double endX = localX + (0.035D + 0.022D * random01(step * 977 + i * 131, 3));
            double endY = localY - 0.020D;
            double endZ = z;
            drawTubeSegment(builder, pose, localX, localY, localZ, endX, endY, endZ, 0.0038D, 172, 226, 255, 180);
        }
    }

    /**
     * As charge goes from 0 to 1 the centre drops from 0.074 to 0.104 below the box bottom, and
     * baseRadius at full pulse grows from 0.070 to 0.185. Outer alpha pulses with time, while
     * inner alpha only rises with charge, from 175 to 245.
     */
    private static void drawOrbModeIndicator(BufferBuilder builder, Matrix4f pose, double time, double chargeProgress) {
        double centerX = (FIST_X0 + FIST_X1) * 0.5D;
        double centerY = FIST_Y0 - 0.074D - 0.030D * chargeProgress;
        double centerZ = (FIST_Z0 + FIST_Z1) * 0.5D;
        double pulse = 0.68D + Math.sin(time * 10.0D) * 0.32D;
        double baseRadius = 0.060D + chargeProgress * 0.115D + pulse * 0.010D;
        int outerAlpha = clamp255((int) ((120 + 100 * chargeProgress) * pulse));
        int innerAlpha = clamp255((int) (175 + 70 * chargeProgress));

        // Core cube half-size is 0.018 at no charge and 0.028 at full charge.
        drawCuboid(builder, pose, centerX, centerY, centerZ, 0.018D + chargeProgress * 0.010D, 0.018D + chargeProgress * 0.010D, 0.018D + chargeProgress * 0.010D, 225, 250, 255, innerAlpha);
        // Ring axis 0 lies in the XY plane; axis 1 lies in the XZ plane at 0.84 of the radius and
        // turns the other way 1.25 times as fast. Both take their phase from time, so they spin.
        drawRing(builder, pose, centerX, centerY, centerZ, baseRadius, 0, time, 46, 170, 255, outerAlpha);
        drawRing(builder, pose, centerX, centerY, centerZ, baseRadius * 0.84D, 1, -time * 1.25D, 200, 228, 255, innerAlpha);

        // Above 2% charge a third ring in the YZ plane and the charge bolts appear; at 0.02 its
        // alpha would be only 4 (215 * 0.02 = 4.3).
        if (chargeProgress > 0.020D) {
            drawRing(builder, pose, centerX, centerY, centerZ, baseRadius * (1.12D + 0.16D * pulse), 2, time * 1.70D, 80, 190, 255, clamp255((int) (215 * chargeProgress)));
            drawChargeBolts(builder, pose, centerX, centerY, centerZ, baseRadius, time, chargeProgress);
        }
    }

    /**
     * Approximates a circle with 18 straight tubes of 20 degrees each, from phaseOffset round to
     * phaseOffset plus 2π so the loop closes. axis picks the plane: 0 is XY, 1 is XZ, 2 is YZ.
     * Per-segment flicker runs 0.52 to 1.0 and depends on phaseOffset, so a ring whose phase
     * follows time also shimmers.
     */
    private static void drawRing(BufferBuilder builder,
                                 Matrix4f pose,
                                 double cx,
                                 double cy,
                                 double cz,
                                 double radius,
                                 int axis,
                                 double phaseOffset,
                                 int r,
                                 int g,
                                 int b,
                                 int alpha) {
        int segments = 18;
        double startAngle = phaseOffset;
        double prevX = ringX(cx, radius, axis, startAngle);
        double prevY = ringY(cy, radius, axis, startAngle);
        double prevZ = ringZ(cz, radius, axis, startAngle);

        for (int i = 1; i <= segments; i++) {
            double angle = startAngle + (Math.PI * 2.0D) * i / segments;
            double nextX = ringX(cx, radius, axis, angle);
            double nextY = ringY(cy, radius, axis, angle);
            double nextZ = ringZ(cz, radius, axis, angle);
            double flicker = 0.76D + Math.sin(startAngle * 4.0D + i * 0.73D) * 0.24D;
            drawTubeSegment(builder, pose, prevX, prevY, prevZ, nextX, nextY, nextZ, 0.0048D, r, g, b, clamp255((int) (alpha * flicker)));
            prevX = nextX;
            prevY = nextY;
            prevZ = nextZ;
        }
    }

    /**
     * Up to nine bolts, each a wide blue tube under a narrow white core on the same endpoints.
     * Each slot rises and falls 8 times per second on its own phase and is skipped while
     * activation is 0.10 or less; positions re-roll 18 times per second. Starts lie at 0.45 of
     * spread and ends 0.9 radians further round at full spread, so bolts arc outward. spread grows
     * from 0.72 to 1.67 times baseRadius with charge, and width and alpha scale with charge too,
     * so at zero charge alpha is 0 and drawTubeSegment skips them.
     */
    private static void drawChargeBolts(BufferBuilder builder,
                                        Matrix4f pose,
                                        double cx,
                                        double cy,
                                        double cz,
                                        double baseRadius,
                                        double time,
                                        double chargeProgress) {
        int step = (int) Math.floor(time * 18.0D);
        for (int i = 0; i < 9; i++) {
            double activation = Math.sin(Math.PI * fract(time * 8.0D + i * 0.19D));
            if (activation <= 0.10D) {
                continue;
            }

            int seed = step * 2053 + i * 811;
            double theta = random01(seed, 1) * Math.PI * 2.0D;
            double phi = random01(seed, 2) * Math.PI * 2.0D;
            double spread = baseRadius * (0.72D + chargeProgress * 0.95D);

            double x0 = cx + Math.cos(theta) * spread * 0.45D;
            double y0 = cy + Math.sin(phi) * spread * 0.28D;
            double z0 = cz + Math.sin(theta) * spread * 0.45D;
            double x1 = cx + Math.cos(theta + 0.9D) * spread;
            double y1 = cy + Math.sin(phi + 0.6D) * spread * 0.58D;
            double z1 = cz + Math.sin(theta + 0.9D) * spread;

            int alpha = clamp255((int) (230.0D * activation * chargeProgress));
            drawTubeSegment(builder, pose, x0, y0, z0, x1, y1, z1, 0.0042D + 0.0032D * chargeProgress, 76, 184, 255, alpha);
            drawTubeSegment(builder, pose, x0, y0, z0, x1, y1, z1, 0.0017D + 0.0012D * chargeProgress, 235, 252, 255, clamp255((int) (255.0D * activation * chargeProgress)));
        }
    }

    /**
     * x follows cos for axes 0 and 1 and stays at cx for axis 2.
     */
    private static double ringX(double cx, double radius, int axis, double angle) {
        return axis == 2 ? cx : cx + Math.cos(angle) * radius;
    }

    /**
     * y follows sin for axis 0 and cos for axis 2, so a YZ ring starts at cy + radius at angle 0;
     * for axis 1 it stays at cy.
     */
    private static double ringY(double cy, double radius, int axis, double angle) {
        if (axis == 0) {
            return cy + Math.sin(angle) * radius;
        }
        if (axis == 2) {
            return cy + Math.cos(angle) * radius;
        }
        return cy;
    }

    /**
     * z stays at cz for axis 0 and follows sin for the other axes.
     */
    private static double ringZ(double cz, double radius, int axis, double angle) {
        return axis == 0 ? cz : cz + Math.sin(angle) * radius;
    }

    /**
     * Returns 0 when there is no Minecraft instance or local player, when the player check fails,
     * or when the stack taken from the player is null, fails its first check, is not a
     * RyzesRavagerItem or is not in orb mode. Otherwise the value from the player divided by 40 is
     * clamped to [0, 1]: 10 gives 0.25, 40 or more gives 1. The value comes from the player, not
     * render's stack, so every orb-mode stack drawn in a frame shows the same charge.
     */
    private static double chargeProgress() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft == null) {
            return 0.0D;
        }

        LocalPlayer player = minecraft.f_91074_;
        if (player == null || !player.m_6117_()) {
            return 0.0D;
        }

        ItemStack stack = player.m_21211_();
        if (stack == null || stack.m_41619_() || !(stack.m_41720_() instanceof RyzesRavagerItem) || !RyzesRavagerItem.isOrbMode(stack)) {
            return 0.0D;
        }

        return clamp(player.m_21252_() / 40.0D, 0.0D, 1.0D);
    }

    /**
     * Outlines the four bottom and four top edges of the box, not the vertical ones, with a wide
     * blue tube and a thin pale core. pulse runs 0.24 to 1.0 at time * 9 and scales both alphas;
     * each edge adds a flicker of 0.5 to 1.0, offset by 1.7 radians per edge so the edges do not
     * flash together.
     */
    private static void drawFistEdgeGlow(BufferBuilder builder, Matrix4f pose, double time) {
        double pulse = 0.62D + Math.sin(time * 9.0D) * 0.38D;
        int innerAlpha = clamp255((int) (205.0D * pulse));
        int outerAlpha = clamp255((int) (92.0D * pulse));
        double[][] edges = new double[][]{
                new double[]{FIST_X0, FIST_Y0, FIST_Z0, FIST_X1, FIST_Y0, FIST_Z0},
                new double[]{FIST_X1, FIST_Y0, FIST_Z0, FIST_X1, FIST_Y0, FIST_Z1},
                new double[]{FIST_X1, FIST_Y0, FIST_Z1, FIST_X0, FIST_Y0, FIST_Z1},
                new double[]{FIST_X0, FIST_Y0, FIST_Z1, FIST_X0, FIST_Y0, FIST_Z0},
                new double[]{FIST_X0, FIST_Y1, FIST_Z0, FIST_X1, FIST_Y1, FIST_Z0},
                new double[]{FIST_X1, FIST_Y1, FIST_Z0, FIST_X1, FIST_Y1, FIST_Z1},
                new double[]{FIST_X1, FIST_Y1, FIST_Z1, FIST_X0, FIST_Y1, FIST_Z1},
                new double[]{FIST_X0, FIST_Y1, FIST_Z1, FIST_X0, FIST_Y1, FIST_Z0},
        };

        for (int i = 0; i < edges.length; i++) {
            double[] edge = edges[i];
            double flicker = 0.75D + 0.25D * Math.sin(time * 14.0D + i * 1.7D);
            drawTubeSegment(builder, pose, edge[0], edge[1], edge[2], edge[3], edge[4], edge[5], 0.0065D, 0, 94, 255, clamp255((int) (outerAlpha * flicker)));
            drawTubeSegment(builder, pose, edge[0], edge[1], edge[2], edge[3], edge[4], edge[5], 0.0022D, 220, 248, 255, clamp255((int) (innerAlpha * flicker)));
        }
    }

    /**
     * Eighteen slots; activation rises from 0 to 1 and back over each twelfth of a second, and
     * slots at or below 0.10 are skipped. For example, at time 0.5 slot 0 has fract(6.0) = 0 and
     * is skipped. Each new step gives every slot a new start on a side or bottom face and an end
     * on that same face, with alpha up to 235 following activation.
     */
    private static void drawSurfaceBolts(BufferBuilder builder, Matrix4f pose, double time) {
        int step = (int) Math.floor(time * 12.0D);
        for (int i = 0; i < 18; i++) {
            double activation = Math.sin(Math.PI * fract(time * 12.0D + i * 0.31D));
            if (activation <= 0.10D) {
                continue;
            }

            int seed = step * 1297 + i * 733;
            double[] start = fistSurfacePoint(seed, 1);
            double[] end = nearbySurfacePoint(start, seed, 8);
            int alpha = clamp255((int) (235.0D * activation));
            drawJaggedSurfaceBolt(builder, pose, start, end, seed, time, alpha);
        }
    }

    /**
     * The rectangle sits 0.026 below the box bottom and 0.010 wider on every side; each edge
     * flickers at time * 16 on top of a pulse of 0.36 to 1.0.
     */
    private static void drawUnderFistElectricity(BufferBuilder builder, Matrix4f pose, double time) {
        double y = FIST_Y0 - 0.026D;
        double pulse = 0.68D + Math.sin(time * 11.0D) * 0.32D;
        int innerAlpha = clamp255((int) (230.0D * pulse));
        int outerAlpha = clamp255((int) (130.0D * pulse));

        double[][] borderEdges = new double[][]{
                new double[]{FIST_X0 - 0.010D, y, FIST_Z0 - 0.010D, FIST_X1 + 0.010D, y, FIST_Z0 - 0.010D},
                new double[]{FIST_X1 + 0.010D, y, FIST_Z0 - 0.010D, FIST_X1 + 0.010D, y, FIST_Z1 + 0.010D},
                new double[]{FIST_X1 + 0.010D, y, FIST_Z1 + 0.010D, FIST_X0 - 0.010D, y, FIST_Z1 + 0.010D},
                new double[]{FIST_X0 - 0.010D, y, FIST_Z1 + 0.010D, FIST_X0 - 0.010D, y, FIST_Z0 - 0.010D},
        };

        for (int i = 0; i < borderEdges.length; i++) {
            double[] edge = borderEdges[i];
            double flicker = 0.72D + 0.28D * Math.sin(time * 16.0D + i * 1.37D);
            drawTubeSegment(builder, pose, edge[0], edge[1], edge[2], edge[3], edge[4], edge[5], 0.0075D, 0, 96, 255, clamp255((int) (outerAlpha * flicker)));
            drawTubeSegment(builder, pose, edge[0], edge[1], edge[2], edge[3], edge[4], edge[5], 0.0026D, 230, 252, 255, clamp255((int) (innerAlpha * flicker)));
        }

        // Up to 14 bolts, reseeded 13 times per second and skipped at activation 0.12 or less,
        // start 0.006 below the bottom at a random point of the footprint widened by 0.006, fall
        // 0.040 to 0.110 and drift sideways 0.028 to 0.068 in a random direction. Each end is
        // clamped to the footprint widened by 0.045.
        int step = (int) Math.floor(time * 13.0D);
        for (int i = 0; i < 14; i++) {
            double activation = Math.sin(Math.PI * fract(time * 13.0D + i * 0.23D));
            if (activation <= 0.12D) {
                continue;
            }

            int seed = step * 1777 + i * 541;
            double x = lerp(FIST_X0 - 0.006D, FIST_X1 + 0.006D, random01(seed, 1));
            double z = lerp(FIST_Z0 - 0.006D, FIST_Z1 + 0.006D, random01(seed, 2));
            double depth = 0.040D + 0.070D * random01(seed, 3);
            double localRadius = 0.028D + 0.040D * random01(seed, 4);
            double angle = random01(seed, 5) * Math.PI * 2.0D;
            double startX = x;
            double startY = FIST_Y0 - 0.006D;
            double startZ = z;
            double endX = clamp(startX + Math.cos(angle) * localRadius, FIST_X0 - 0.045D, FIST_X1 + 0.045D);
            double endY = FIST_Y0 - depth;
            double endZ = clamp(startZ + Math.sin(angle) * localRadius, FIST_Z0 - 0.045D, FIST_Z1 + 0.045D);
            drawJaggedSurfaceBolt(builder, pose, new double[]{startX, startY, startZ}, new double[]{endX, endY, endZ}, seed, time, clamp255((int) (220.0D * activation)));
        }
    }

    private static void drawKnuckleSparks(BufferBuilder builder, Matrix4f pose, double time) {
        for (int i = 0; i < 14; i++) {
            double activation = Math.sin(Math.PI * fract(time * 6.5D + i * 0.137D));
            if (activation <= 0.05D) {
                continue;
            }
            double x = lerp(FIST_X0 + 0.030D, FIST_X1 - 0.030D, random01(i * 97, 4));
            double y = lerp(FIST_Y0 + 0.018D, FIST_Y1 - 0.020D, random01(i * 97, 5));
            double z = random01(i * 97, 6) < 0.5D ? FIST_Z0 - 0.012D : FIST_Z1 + 0.012D;
            double sparkSize = 0.008D + 0.009D * activation;
            int alpha = clamp255((int) (210.0D * activation));
            drawCuboid(builder, pose, x, y, z, sparkSize, sparkSize, sparkSize, i % 3 == 0 ? 232 : 38, i % 3 == 0 ? 255 : 154, 255, alpha);
        }
    }

    /**
     * Splits start to end into five pieces; the four inner joints are pushed off the straight line
     * on each axis by up to half an amplitude that peaks mid-bolt, about 0.0285 at t = 0.2 and
     * 0.0386 at t = 0.4. The last joint is left unjittered so the bolt lands exactly on end.
     * Jitter depends only on seed, so the shape holds still for a whole step and only brightness
     * changes with time.
     */
    private static void drawJaggedSurfaceBolt(BufferBuilder builder,
                                              Matrix4f pose,
                                              double[] start,
                                              double[] end,
                                              int seed,
                                              double time,
                                              int alpha) {
        int subSegments = 5;
        double prevX = start[0];
        double prevY = start[1];
        double prevZ = start[2];

        for (int i = 1; i <= subSegments; i++) {
            double t = i / (double) subSegments;
            double midX = lerp(start[0], end[0], t);
            double midY = lerp(start[1], end[1], t);
            double midZ = lerp(start[2], end[2], t);

            if (i < subSegments) {
                double amplitude = 0.012D + Math.sin(Math.PI * t) * 0.028D;
                midX += (random01(seed, i * 3) - 0.5D) * amplitude;
                midY += (random01(seed, i * 3 + 1) - 0.5D) * amplitude;
                midZ += (random01(seed, i * 3 + 2) - 0.5D) * amplitude;
            }

            // Outer glow alpha is alpha times 0.26 to 0.82, flickering at time * 20 with an offset
            // from joint index and seed; the white core keeps the full alpha.
            int flickerAlpha = clamp255((int) (alpha * (0.54D + 0.28D * Math.sin(time * 20.0D + i + seed))));
            drawTubeSegment(builder, pose, prevX, prevY, prevZ, midX, midY, midZ, 0.0085D, 0, 94, 255, flickerAlpha);
            drawTubeSegment(builder, pose, prevX, prevY, prevZ, midX, midY, midZ, 0.0028D, 238, 255, 255, alpha);
            prevX = midX;
            prevY = midY;
            prevZ = midZ;
        }
    }

    /**
     * Picks one of five faces from the hash: 0 is the bottom at Y0, 1 and 2 the Z0 and Z1 sides, 3
     * and 4 the X0 and X1 sides; the top is never chosen. The chosen face's coordinate is pushed
     * 0.012 outside the box while the other two stay random within the bounds, and the face index
     * is returned as a fourth element.
     */
    private static double[] fistSurfacePoint(int seed, int offset) {
        // random01 can return exactly 1.0, giving face 5, which takes the final else branch like
        // face 4.
        int face = (int) Math.floor(random01(seed, offset) * 5.0D);
        double x = lerp(FIST_X0, FIST_X1, random01(seed, offset + 1));
        double y = lerp(FIST_Y0, FIST_Y1, random01(seed, offset + 2));
        double z = lerp(FIST_Z0, FIST_Z1, random01(seed, offset + 3));

        if (face == 0) {
            y = FIST_Y0 - 0.012D;
        } else if (face == 1) {
            z = FIST_Z0 - 0.012D;
        } else if (face == 2) {
            z = FIST_Z1 + 0.012D;
        } else if (face == 3) {
            x = FIST_X0 - 0.012D;
        } else {
            x = FIST_X1 + 0.012D;
        }

        return new double[]{x, y, z, face};
    }

    /**
     * Moves start by 0.075 to 0.170 in a random direction along the two axes of its face, leaving
     * the offset axis untouched so the end stays on the same face plane. Each moved coordinate is
     * clamped to the box bounds, so ends near a corner stop on the edge. Only three coordinates
     * are returned.
     */
    private static double[] nearbySurfacePoint(double[] start, int seed, int offset) {
        double radius = 0.075D + random01(seed, offset) * 0.095D;
        double angle = random01(seed, offset + 1) * Math.PI * 2.0D;
        double x = start[0];
        double y = start[1];
        double z = start[2];
        // The face index is read from the fourth element stored by fistSurfacePoint; a start array
        // without it throws here.
        int face = (int) start[3];

        if (face == 0) {
            x = clamp(x + Math.cos(angle) * radius, FIST_X0, FIST_X1);
            z = clamp(z + Math.sin(angle) * radius, FIST_Z0, FIST_Z1);
        } else if (face == 1 || face == 2) {
            x = clamp(x + Math.cos(angle) * radius, FIST_X0, FIST_X1);
            y = clamp(y + Math.sin(angle) * radius, FIST_Y0, FIST_Y1);
        } else {
            z = clamp(z + Math.cos(angle) * radius, FIST_Z0, FIST_Z1);
            y = clamp(y + Math.sin(angle) * radius, FIST_Y0, FIST_Y1);
        }

        return new double[]{x, y, z};
    }

    /**
     * Six quads of an axis-aligned box centred on (cx, cy, cz); sx, sy and sz are half-extents, so
     * the box is twice each value across, and all faces share one colour.
     */
    private static void drawCuboid(BufferBuilder builder,
                                   Matrix4f pose,
                                   double cx,
                                   double cy,
                                   double cz,
                                   double sx,
                                   double sy,
                                   double sz,
                                   int r,
                                   int g,
                                   int b,
                                   int a) {
        double x0 = cx - sx;
        double x1 = cx + sx;
        double y0 = cy - sy;
        double y1 = cy + sy;
        double z0 = cz - sz;
        double z1 = cz + sz;

        quad(builder, pose, x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1, r, g, b, a);
        quad(builder, pose, x1, y0, z0, x0, y0, z0, x0, y1, z0, x1, y1, z0, r, g, b, a);
        quad(builder, pose, x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0, r, g, b, a);
        quad(builder, pose, x1, y0, z1, x1, y0, z0, x1, y1, z0, x1, y1, z1, r, g, b, a);
        quad(builder, pose, x0, y1, z1, x1, y1, z1, x1, y1, z0, x0, y1, z0, r, g, b, a);
        quad(builder, pose, x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1, r, g, b, a);
    }

    // Draws a square-section tube from (x0, y0, z0) to (x1, y1, z1) as four side quads.
    private static void drawTubeSegment(BufferBuilder builder,
                                        Matrix4f pose,
                                        double x0,
                                        double y0,
                                        double z0,
                                        double x1,
                                        double y1,
                                        double z1,
                                        double radius,
                                        int r,
                                        int g,
                                        int b,
                                        int a) {
        // Zero or negative alpha skips all geometry, which drops faded-out bolts and rings without
        // emitting vertices.
        if (a <= 0) {
            return;
        }

        double dx = x1 - x0;
        double dy = y1 - y0;
        double dz = z1 - z0;
        double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Segments shorter than 0.0001 give no stable direction and are skipped.
        if (length <= 0.0001D) {
            return;
        }

        double dirX = dx / length;
        double dirY = dy / length;
        double dirZ = dz / length;

        // n = dir × up is perpendicular to the segment; for dir (1, 0, 0) it is (0, 0, 1). A
        // vertical segment makes n zero, so n falls back to the X axis, which is still
        // perpendicular to a vertical dir.
        double upX = 0.0D;
        double upY = 1.0D;
        double upZ = 0.0D;
        double nx = dirY * upZ - dirZ * upY;
        double ny = dirZ * upX - dirX * upZ;
        double nz = dirX * upY - dirY * upX;
        double nLen = Math.sqrt(nx * nx + ny * ny + nz * nz);
        if (nLen <= 0.0001D) {
            nx = 1.0D;
            ny = 0.0D;
            nz = 0.0D;
        } else {
            nx /= nLen;
            ny /= nLen;
            nz /= nLen;
        }

        // b = dir × n completes the frame; for dir (1, 0, 0) and n (0, 0, 1) it is (0, -1, 0). n
        // and b are unit length and perpendicular to dir and to each other.
        double bx = dirY * nz - dirZ * ny;
        double by = dirZ * nx - dirX * nz;
        double bz = dirX * ny - dirY * nx;
        double bLen = Math.sqrt(bx * bx + by * by + bz * bz);
        if (bLen <= 0.0001D) {
            return;
        }
        bx /= bLen;
        by /= bLen;
        bz /= bLen;

        // radius is the distance from the axis to each corner, not the width. The four corners
        // at ±n and ±b form a square of side radius · √2, for example about 0.0141 for 0.0100.
        // No end caps are drawn.
        double ax0x = x0 + nx * radius;
        double ax0y = y0 + ny * radius;
        double ax0z = z0 + nz * radius;
        double ax1x = x0 + bx * radius;
        double ax1y = y0 + by * radius;
        double ax1z = z0 + bz * radius;
        double ax0nx = x0 - nx * radius;
        double ax0ny = y0 - ny * radius;
        double ax0nz = z0 - nz * radius;
        double ax1nx = x0 - bx * radius;
        double ax1ny = y0 - by * radius;
        double ax1nz = z0 - bz * radius;

        double bx0x = x1 + nx * radius;
        double bx0y = y1 + ny * radius;
        double bx0z = z1 + nz * radius;
        double bx1x = x1 + bx * radius;
        double bx1y = y1 + by * radius;
        double bx1z = z1 + bz * radius;
        double bx0nx = x1 - nx * radius;
        double bx0ny = y1 - ny * radius;
        double bx0nz = z1 - nz * radius;
        double bx1nx = x1 - bx * radius;
        double bx1ny = y1 - by * radius;
        double bx1nz = z1 - bz * radius;

        // The four side quads walk round the corners +n, +b, -n, -b, joining each neighbouring
        // pair at the start to the same pair at the finish.
        quad(builder, pose, ax0x, ax0y, ax0z, bx0x, bx0y, bx0z, bx1x, bx1y, bx1z, ax1x, ax1y, ax1z, r, g, b, a);
        quad(builder, pose, ax1x, ax1y, ax1z, bx1x, bx1y, bx1z, bx0nx, bx0ny, bx0nz, ax0nx, ax0ny, ax0nz, r, g, b, a);
        quad(builder, pose, ax0nx, ax0ny, ax0nz, bx0nx, bx0ny, bx0nz, bx1nx, bx1ny, bx1nz, ax1nx, ax1ny, ax1nz, r, g, b, a);
        quad(builder, pose, ax1nx, ax1ny, ax1nz, bx1nx, bx1ny, bx1nz, bx0x, bx0y, bx0z, ax0x, ax0y, ax0z, r, g, b, a);
    }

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
                             int r,
                             int g,
                             int b,
                             int a) {
        vertex(builder, pose, x0, y0, z0, r, g, b, a);
        vertex(builder, pose, x1, y1, z1, r, g, b, a);
        vertex(builder, pose, x2, y2, z2, r, g, b, a);
        vertex(builder, pose, x3, y3, z3, r, g, b, a);
    }

    /**
     * Coordinates are narrowed to float only here; all effect math before this point runs in
     * double.
     */
    private static void vertex(BufferBuilder builder, Matrix4f pose, double x, double y, double z, int r, int g, int b, int a) {
        builder.m_252986_(pose, (float) x, (float) y, (float) z).m_6122_(r, g, b, a).m_5752_();
    }

    /**
     * Result lies in [0, 1) for negative input too, since floor rounds down: fract(-0.25) is 0.75.
     * Callers feed it to sin(π·x) to get a 0 to 1 to 0 hump.
     */
    private static double fract(double value) {
        return value - Math.floor(value);
    }

    /**
     * t is not clamped; the random01 values passed here keep it in [0, 1].
     */
    private static double lerp(double start, double end, double t) {
        return start + (end - start) * t;
    }

    /**
     * Values below min give min, others the smaller of value and max; for example clamp(1.3, 0, 1)
     * is 1.
     */
    private static double clamp(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    // Deterministic integer hash mapped to [0, 1].
    private static double random01(int seed, int salt) {
        // Multiplication wraps in 32-bit int arithmetic as Java defines, so each seed and salt
        // pair gives the same value on every run; masking the sign bit keeps the numerator
        // non-negative, and 1.0 occurs when all 31 low bits are set.
        int hash = seed * 1103515245 + salt * 12345;
        hash = (hash ^ (hash >>> 16)) * 1274126177;
        hash = (hash ^ (hash >>> 13)) * 668265263;
        hash = hash ^ (hash >>> 16);
        return ((hash & 0x7fffffff) / (double) Integer.MAX_VALUE);
    }

    /**
     * Converts sixteenths of a block to block units, so 8 becomes 0.5.
     */
    private static double modelCoord(double value) {
        return value / 16.0D;
    }

    /**
     * Keeps colour channels within 0 to 255, capping alpha computed from pulses or flicker that
     * would go outside that range.
     */
    private static int clamp255(int value) {
        if (value < 0) {
            return 0;
        }
        return Math.min(value, 255);
    }
}
