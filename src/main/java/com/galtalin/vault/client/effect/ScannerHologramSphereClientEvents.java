/*
 * Keeps a list of expanding holographic sphere pulses, advances each one's age once per client
 * tick, and draws all of them every frame as translucent wireframes. Pulses are created by
 * spawnHammerPulse at fixed world positions and held in the shared static PULSES list.
 * onClientTick ages that list and removes expired pulses, and onRenderLevel reads it during the
 * AFTER_PARTICLES stage. Each pulse's radius and alpha are eased from its age plus the frame's
 * partial tick. Hammer pulses also get a filled triangle shell and a set of tilted orbit rings.
 */
package com.galtalin.vault.client.effect;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "arctanias_vault", bus = Mod.EventBusSubscriber.Bus.FORGE, value = net.minecraftforge.api.distmarker.Dist.CLIENT)
public final class ScannerHologramSphereClientEvents {

    /**
     * A pulse is drawn while its age runs from 0 to 18 and is removed at age 19, so it lasts 19
     * client ticks in all.
     */
    private static final int DURATION_TICKS = 18;
    /**
     * Final radius of a plain pulse is 0.35 + 7.0 = 7.35 blocks.
     */
    private static final double MAX_RADIUS = 7.0;
    /**
     * Each ring is made of 72 line segments, which is 144 vertices, because every segment writes
     * its two endpoints.
     */
    private static final int SEGMENTS = 72;

    /**
     * spawnHammerPulse appends to this list, onClientTick ages and prunes it, and onRenderLevel
     * iterates it.
     */
    private static final List<Pulse> PULSES = new ArrayList<>();
    private static int inputGateTicks = 0;

    private ScannerHologramSphereClientEvents() {
    }


    public static void onScannerUseKey(net.minecraftforge.client.event.InputEvent.InteractionKeyMappingTriggered event) {
        // Intentionally a no-op: input-side sphere spawning is disabled.
        return;
    }


    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so age advances once per tick rather than once per phase.
        if (event.phase != TickEvent.Phase.END) return;
        if (inputGateTicks > 0) inputGateTicks--;
        if (PULSES.isEmpty()) return;

        // An explicit iterator lets expired pulses be removed during the loop without a
        // ConcurrentModificationException.
        Iterator<Pulse> it = PULSES.iterator();
        while (it.hasNext()) {
            Pulse p = it.next();
            p.age++;
            // The check runs after the increment: a pulse at age 18 becomes 19 and is removed in
            // the same tick.
            if (p.age > DURATION_TICKS) it.remove();
        }
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Returning early with no pulses means no render state is touched on frames with nothing
        // to draw.
        if (PULSES.isEmpty()) return;
        // The event fires once for each render stage, so drawing is limited to this one stage to
        // happen once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;

        Camera camera = event.getCamera();
        if (camera == null) return;
        // Every pulse position is later offset by this vector, so vertices are emitted relative to
        // it.
        Vec3 cam = camera.m_90583_();
        if (cam == null) return;

        PoseStack poseStack = event.getPoseStack();
        // Paired with m_85849_ at the end of this method; both calls must stay balanced if early
        // returns are added in between.
        poseStack.m_85836_();

        // Blending lets the per-vertex alpha fade the rings. Culling is off so rings stay visible
        // from inside the sphere. Depth writes are off so overlapping translucent lines do not
        // hide each other. All three are restored after drawing.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        RenderSystem.depthMask(false);
        RenderSystem.setShader(GameRenderer::m_172811_);
        RenderSystem.lineWidth(2.75F);

        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder bb = tesselator.m_85915_();
        // DEBUG_LINES joins vertices in pairs, which is why every draw helper emits exactly two
        // vertices per segment.
        bb.m_166779_(VertexFormat.Mode.DEBUG_LINES, DefaultVertexFormat.f_85815_);

        // One pose matrix is shared by every pulse drawn this frame.
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        float partialTick = event.getPartialTick();

        for (Pulse pulse : PULSES) {
            renderPulse(bb, pose, pulse, partialTick, cam);
        }

        // All pulses are batched into one buffer and submitted together after the loop.
        tesselator.m_85914_();
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
        poseStack.m_85849_();
    }

    private static void renderPulse(VertexConsumer bb, Matrix4f pose, Pulse pulse, float partialTick, Vec3 cam) {
        if (pulse.hammer) {
            renderHammerPulse(bb, pose, pulse, partialTick, cam);
            return;
        }

        // Normalised lifetime that includes the partial tick. For example, age 9 with partialTick
        // 0.5 gives 9.5 / 18 ≈ 0.528.
        double life = (pulse.age + (double) partialTick) / DURATION_TICKS;
        // The 1.05 limit still draws age 18 for partial ticks up to 0.9, since 18.9 / 18 = 1.05.
        if (life < 0.0 || life > 1.05) return;

        double clamped = Math.min(1.0, life);
        // Quadratic ease-out: clamped 0.5 gives eased 0.75 and radius 0.35 + 5.25 = 5.6.
        double eased = 1.0 - Math.pow(1.0 - clamped, 2.0);
        double radius = 0.35 + eased * MAX_RADIUS;
        // Alpha falls linearly from 165 and is floored at 18. At clamped 0.5 it is 82, and the
        // latitude rings use half of that, 41.
        int alpha = Math.max(18, (int) (165.0 * (1.0 - clamped)));

        // The pulse position is made camera-relative so it matches the pose matrix.
        double x = pulse.x - cam.f_82479_;
        double y = pulse.y - cam.f_82480_;
        double z = pulse.z - cam.f_82481_;

        drawHorizontalRing(bb, pose, x, y, z, radius, alpha);
        drawVerticalRingX(bb, pose, x, y, z, radius, alpha);
        drawVerticalRingZ(bb, pose, x, y, z, radius, alpha);
        // Two latitude circles at ±0.55 of the radius above and below the centre, drawn at half
        // alpha.
        drawLatitude(bb, pose, x, y, z, radius, -0.55, alpha / 2);
        drawLatitude(bb, pose, x, y, z, radius, 0.55, alpha / 2);
    }

    /**
     * Circle in the XZ plane at the centre's height.
     */
    private static void drawHorizontalRing(VertexConsumer bb, Matrix4f pose, double cx, double cy, double cz, double radius, int alpha) {
        for (int i = 0; i < SEGMENTS; i++) {
            double a0 = Math.PI * 2.0 * i / SEGMENTS;
            double a1 = Math.PI * 2.0 * (i + 1) / SEGMENTS;
            vertex(bb, pose, cx + Math.cos(a0) * radius, cy, cz + Math.sin(a0) * radius, alpha);
            vertex(bb, pose, cx + Math.cos(a1) * radius, cy, cz + Math.sin(a1) * radius, alpha);
        }
    }

    /**
     * Circle in the XY plane through the centre.
     */
    private static void drawVerticalRingX(VertexConsumer bb, Matrix4f pose, double cx, double cy, double cz, double radius, int alpha) {
        for (int i = 0; i < SEGMENTS; i++) {
            double a0 = Math.PI * 2.0 * i / SEGMENTS;
            double a1 = Math.PI * 2.0 * (i + 1) / SEGMENTS;
            vertex(bb, pose, cx + Math.cos(a0) * radius, cy + Math.sin(a0) * radius, cz, alpha);
            vertex(bb, pose, cx + Math.cos(a1) * radius, cy + Math.sin(a1) * radius, cz, alpha);
        }
    }

    /**
     * Circle in the YZ plane through the centre.
     */
    private static void drawVerticalRingZ(VertexConsumer bb, Matrix4f pose, double cx, double cy, double cz, double radius, int alpha) {
        for (int i = 0; i < SEGMENTS; i++) {
            double a0 = Math.PI * 2.0 * i / SEGMENTS;
            double a1 = Math.PI * 2.0 * (i + 1) / SEGMENTS;
            vertex(bb, pose, cx, cy + Math.cos(a0) * radius, cz + Math.sin(a0) * radius, alpha);
            vertex(bb, pose, cx, cy + Math.cos(a1) * radius, cz + Math.sin(a1) * radius, alpha);
        }
    }

    /**
     * latRatio is the height as a fraction of the radius, and the circle's radius follows from
     * Pythagoras. For 0.55 that is radius × √(1 − 0.3025) ≈ 0.835 × radius. A |latRatio| above 1
     * would make the sqrt NaN.
     */
    private static void drawLatitude(VertexConsumer bb, Matrix4f pose, double cx, double cy, double cz, double radius, double latRatio, int alpha) {
        double y = cy + radius * latRatio;
        double ringRadius = radius * Math.sqrt(1.0 - latRatio * latRatio);
        for (int i = 0; i < SEGMENTS; i++) {
            double a0 = Math.PI * 2.0 * i / SEGMENTS;
            double a1 = Math.PI * 2.0 * (i + 1) / SEGMENTS;
            vertex(bb, pose, cx + Math.cos(a0) * ringRadius, y, cz + Math.sin(a0) * ringRadius, alpha);
            vertex(bb, pose, cx + Math.cos(a1) * ringRadius, y, cz + Math.sin(a1) * ringRadius, alpha);
        }
    }

    /**
     * Uses a fixed colour of RGB (0, 228, 255); only the alpha changes from pulse to pulse.
     */
    private static void vertex(VertexConsumer bb, Matrix4f pose, double x, double y, double z, int alpha) {
        bb.m_252986_(pose, (float) x, (float) y, (float) z)
                .m_6122_(0, 228, 255, alpha)
                .m_5752_();
    }

    /**
     * Sets the hammer flag so that renderPulse routes this pulse to renderHammerPulse. Age starts
     * at 0.
     */
    public static void spawnHammerPulse(double x, double y, double z) {
        PULSES.add(new Pulse(x, y, z, true));
    }

    private static void renderHammerPulse(VertexConsumer bb, Matrix4f pose, Pulse pulse, float partialTick, Vec3 cam) {
        double life = (pulse.age + (double) partialTick) / DURATION_TICKS;
        if (life < 0.0 || life > 1.05) return;

        double clamped = Math.min(1.0, life);
        double inverse = 1.0 - clamped;

        // Cubic ease-out expansion of the shell radius.
        double eased = 1.0 - Math.pow(inverse, 3.0);
        // Cubic ease-out grows faster early on: clamped 0.5 gives eased 0.875 and radius 0.20 +
        // 5.95 = 6.15, reaching 7.0 at the end.
        double radius = 0.20 + eased * 6.8;
        // Wireframe alpha starts at 218 and is floored at 18. The shell fill uses a sixth of it,
        // floored at 10; for example, alpha 109 gives a fill alpha of 18.
        int alpha = Math.max(18, (int) (218.0 * inverse));

        double x = pulse.x - cam.f_82479_;
        double y = pulse.y - cam.f_82480_;
        double z = pulse.z - cam.f_82481_;
        // The orbit phase grows with life, so the starting angle of each orbit ring advances as
        // the pulse ages.
        double orbit = life * 1.1309733552923256;

        Tesselator tess = Tesselator.m_85913_();

        // One translucent filled shell.
        tess.m_85914_();
        BufferBuilder fillBuffer = tess.m_85915_();
        // TRIANGLES mode, so drawHammerShell's six vertices per cell form two triangles.
        fillBuffer.m_166779_(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.f_85815_);
        drawHammerShell(fillBuffer, pose, x, y, z, radius, Math.max(10, alpha / 6));
        tess.m_85914_();

        // Crisp wireframe pass.
        fillBuffer.m_166779_(VertexFormat.Mode.DEBUG_LINES, DefaultVertexFormat.f_85815_);
        drawHorizontalRing(fillBuffer, pose, x, y, z, radius, alpha);
        drawLatitude(fillBuffer, pose, x, y, z, radius, -0.55, alpha / 2);
        drawLatitude(fillBuffer, pose, x, y, z, radius, 0.55, alpha / 2);
        // Six orbit rings whose tilts are spread around the vertical axis, each with its own RGB
        // colour and sharing the pulse alpha.
        drawHammerOrbit(bb, pose, x, y, z, radius, orbit, 0.0, 0, alpha, 0, 255, 228);
        drawHammerOrbit(bb, pose, x, y, z, radius, orbit, Math.PI / 6.0, 0, alpha, 42, 214, 255);
        drawHammerOrbit(bb, pose, x, y, z, radius, orbit, Math.PI / 3.0, 0, alpha, 42, 214, 255);
        drawHammerOrbit(bb, pose, x, y, z, radius, orbit, Math.PI / 2.0, 0, alpha, 0, 255, 228);
        drawHammerOrbit(bb, pose, x, y, z, radius, orbit, 2.0943951023931953, 0, alpha, 150, 255, 255);
        drawHammerOrbit(bb, pose, x, y, z, radius, orbit, 2.6179938779914944, 0, alpha, 150, 255, 255);
    }

    /**
     * The orbit angle is added to every segment's angles. The closed loop keeps the same shape,
     * and only the position of its vertices along the circle shifts.
     */
    private static void drawHammerOrbit(VertexConsumer bb, Matrix4f pose,
                                        double x, double y, double z,
                                        double radius, double orbit,
                                        double tilt, int dummy, int alpha,
                                        int r, int g, int b) {
        for (int i = 0; i < SEGMENTS; i++) {
            double a0 = orbit + Math.PI * 2.0 * i / SEGMENTS;
            double a1 = orbit + Math.PI * 2.0 * (i + 1) / SEGMENTS;
            hammerOrbitVertex(bb, pose, x, y, z, radius, a0, tilt, alpha, r, g, b);
            hammerOrbitVertex(bb, pose, x, y, z, radius, a1, tilt, alpha, r, g, b);
        }
    }

    /**
     * Builds a circle point in the local XY plane and rotates it about the Y axis by tilt. Tilt 0
     * keeps it in the XY plane, and tilt π/2 moves it into the YZ plane.
     */
    private static void hammerOrbitVertex(VertexConsumer bb, Matrix4f pose,
                                          double x, double y, double z,
                                          double radius, double angle,
                                          double tilt, int alpha,
                                          int r, int g, int b) {
        double cosA = Math.cos(angle);
        double sinA = Math.sin(angle);
        double cosT = Math.cos(tilt);
        double sinT = Math.sin(tilt);
        double localX = cosA * radius;
        double rotatedX = cosT * localX;
        double localY = sinA * radius;
        hammerVertex(bb, pose, x + rotatedX, y + localY, z + sinT * localX, alpha, r, g, b);
    }

    /**
     * The sphere is split into 8 latitude bands from −π/2 to π/2 and 24 longitude slices. Each
     * cell writes two triangles that share the lat0/lon0–lat1/lon1 diagonal, for 8 × 24 × 6 = 1152
     * vertices.
     */
    private static void drawHammerShell(VertexConsumer bb, Matrix4f pose,
                                        double x, double y, double z,
                                        double radius, int fillAlpha) {
        int latitudeSteps = 8;
        int longitudeSteps = 24;
        for (int lat = 0; lat < latitudeSteps; lat++) {
            double lat0 = -Math.PI / 2.0 + Math.PI / latitudeSteps * lat;
            double lat1 = lat0 + Math.PI / latitudeSteps;
            for (int lon = 0; lon < longitudeSteps; lon++) {
                double lon0 = Math.PI * 2.0 * lon / longitudeSteps;
                double lon1 = Math.PI * 2.0 * (lon + 1) / longitudeSteps;
                hammerShellVertex(bb, pose, x, y, z, radius, lat0, lon0, fillAlpha);
                hammerShellVertex(bb, pose, x, y, z, radius, lat1, lon0, fillAlpha);
                hammerShellVertex(bb, pose, x, y, z, radius, lat1, lon1, fillAlpha);
                hammerShellVertex(bb, pose, x, y, z, radius, lat0, lon0, fillAlpha);
                hammerShellVertex(bb, pose, x, y, z, radius, lat1, lon1, fillAlpha);
                hammerShellVertex(bb, pose, x, y, z, radius, lat0, lon1, fillAlpha);
            }
        }
    }

    /**
     * Standard spherical-to-Cartesian conversion with latitude measured from the equator, so a
     * latitude of −π/2 gives the bottom pole at y − radius.
     */
    private static void hammerShellVertex(VertexConsumer bb, Matrix4f pose,
                                          double x, double y, double z,
                                          double radius, double latitude,
                                          double longitude, int alpha) {
        double cosLat = Math.cos(latitude);
        double sinLat = Math.sin(latitude);
        hammerVertex(bb, pose,
                x + cosLat * Math.cos(longitude) * radius,
                y + sinLat * radius,
                z + cosLat * Math.sin(longitude) * radius,
                alpha, 0, 255, 235);
    }

    private static void drawHammerHelix(VertexConsumer bb, Matrix4f pose,
                                        double x, double y, double z,
                                        double radius, double phase,
                                        int alpha,
                                        int r, int g, int b) {
        int segments = 96;
        for (int i = 0; i < segments; i++) {
            if ((i % 12) >= 10) continue;
            hammerHelixVertex(bb, pose, x, y, z, radius, phase, i, alpha, r, g, b);
            hammerHelixVertex(bb, pose, x, y, z, radius, phase, i + 1, alpha, r, g, b);
        }
    }

    private static void hammerHelixVertex(VertexConsumer bb, Matrix4f pose,
                                          double x, double y, double z,
                                          double radius, double phase,
                                          int segment, int alpha,
                                          int r, int g, int b) {
        double latitude = -0.82 + 1.64 * segment / 96.0;
        double ring = radius * Math.sqrt(Math.max(0.0, 1.0 - latitude * latitude));
        double angle = phase + Math.PI * 4.0 * segment / 96.0;
        hammerVertex(bb, pose,
                x + Math.cos(angle) * ring,
                y + latitude * radius,
                z + Math.sin(angle) * ring,
                alpha, r, g, b);
    }

    /**
     * Same as vertex, except that the RGB is supplied by the caller instead of fixed.
     */
    private static void hammerVertex(VertexConsumer bb, Matrix4f pose, double x, double y, double z, int alpha, int r, int g, int b) {
        bb.m_252986_(pose, (float) x, (float) y, (float) z)
                .m_6122_(r, g, b, alpha)
                .m_5752_();
    }

    /**
     * A pulse's world position is final, and age is the only field that changes after it is
     * created.
     */
    private static final class Pulse {

        final double x;
        final double y;
        final double z;
        /**
         * Ticks since spawn, incremented by onClientTick and read by the render methods.
         */
        int age;
        /**
         * Selects the hammer render path in renderPulse.
         */
        boolean hammer;

        /**
         * Leaves hammer at its default false, which gives a plain pulse.
         */
        Pulse(double x, double y, double z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        Pulse(double x, double y, double z, boolean hammer) {
            this(x, y, z);
            this.hammer = hammer;
        }
    }
}
