/*
 * Draws a translucent, spinning funnel at each tornado marker entity near the local player, once
 * per frame after particles. onRenderLevel finds markers through TornadoMarkerCompat, sets blend
 * and depth state, opens one quad buffer and calls drawTornado for each marker. drawTornado sizes
 * the funnel with TornadoScaleCompat and stacks rings through drawBand, which writes each corner
 * through vertex. The single buffer is drawn once, so render state is set before the first vertex
 * and restored only after the draw.
 */
package com.galtalin.arctanianarmor.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "arctanias_vault", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ObsidianRipstickTornadoMeshRenderer {
    private static final double TWO_PI = 6.283185307179586;

    private ObsidianRipstickTornadoMeshRenderer() {
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Only AFTER_PARTICLES draws, so the mesh is emitted once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        LocalPlayer player = minecraft.f_91074_;
        // Every early return comes before the pose push and the render-state changes, so none of
        // them needs to undo anything.
        if (level == null || player == null || !player.m_6084_()) {
            return;
        }

        // Searches 96 blocks each way horizontally, 32 below and 64 above the player; markers
        // outside this 192×96×192 box are not drawn.
        AABB searchBox = new AABB(player.m_20185_() - 96.0D, player.m_20186_() - 32.0D, player.m_20189_() - 96.0D,
                player.m_20185_() + 96.0D, player.m_20186_() + 64.0D, player.m_20189_() + 96.0D);
        List<Entity> markers = level.m_6249_(player, searchBox, ObsidianRipstickTornadoMeshRenderer::isMarker);
        if (markers == null || markers.isEmpty()) {
            return;
        }

        Camera camera = event.getCamera();
        if (camera == null) {
            return;
        }
        Vec3 cameraPos = camera.m_90583_();
        if (cameraPos == null) {
            return;
        }
        PoseStack poseStack = event.getPoseStack();
        // Paired with m_85849_ at the end; if the two were unbalanced, this pose would leak into
        // later rendering.
        poseStack.m_85836_();

        // Blending lets the low alpha values show. Culling is off so both faces of each quad show
        // from inside or outside the funnel. Depth writes are off so overlapping translucent rings
        // do not hide each other.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        RenderSystem.depthMask(false);
        RenderSystem.setShader(GameRenderer::m_172811_);

        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder builder = tesselator.m_85915_();
        builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        // The player's f_19797_ plus the partial tick, so spin moves smoothly between ticks.
        double tick = player.f_19797_ + event.getPartialTick();

        for (Entity marker : markers) {
            Vec3 pos = marker.m_20182_();
            drawTornado(builder, pose, cameraPos, pos, tick);
        }

        tesselator.m_85914_();
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
        poseStack.m_85849_();
    }

    private static boolean isMarker(Entity entity) {
        return TornadoMarkerCompat.isMarker(entity);
    }

    private static void drawTornado(VertexConsumer builder, Matrix4f pose, Vec3 camera, Vec3 origin, double tick) {
        // Offsets are camera-relative because vertices pass only through the event's pose matrix.
        double cx = origin.f_82479_ - camera.f_82479_;
        double cy = origin.f_82480_ - camera.f_82480_;
        double cz = origin.f_82481_ - camera.f_82481_;

        int bands = 15;
        int segments = 64;
        // With the default target size both scales are 1, giving height 2.25 and a radius of 0.72
        // at the base that widens to 1.34 at the top.
        double height = 2.25D * TornadoScaleCompat.heightScale(origin);
        double baseRadius = 0.72D * TornadoScaleCompat.radiusScale(origin);
        double flareRadius = 0.62D * TornadoScaleCompat.radiusScale(origin);
        double spin = tick * 0.22D;

        // Fifteen bands give 14 rings: u steps by 1/14 from 0 to 1, so the top of the last ring
        // reaches the full height.
        for (int band = 0; band < bands - 1; band++) {
            double u0 = (double) band / (double) (bands - 1);
            double u1 = (double) (band + 1) / (double) (bands - 1);
            double y0 = cy + 0.05D + (height * u0);
            double y1 = cy + 0.05D + (height * u1);
            double r0 = baseRadius + (flareRadius * smooth(u0));
            double r1 = baseRadius + (flareRadius * smooth(u1));
            // Each ring turns 0.38 rad further than the one below, which twists the funnel on top
            // of the shared spin of 0.22 rad per tick.
            double phase0 = spin + (band * 0.38D);
            double phase1 = spin + ((band + 1) * 0.38D);
            // Shade cycles 238, 210, 178, 145 every four rings. Alpha drops to 38 on rings 0, 1,
            // 12 and 13 to fade both ends, and is 58 elsewhere.
            int shade = band % 4 == 0 ? 238 : band % 4 == 1 ? 210 : band % 4 == 2 ? 178 : 145;
            int alpha = band < 2 || band > bands - 4 ? 38 : 58;

            drawBand(builder, pose, cx, cz, y0, y1, r0, r1, phase0, phase1, segments, shade, shade, shade, alpha);
        }

        int strands = 7;
        for (int strand = 0; strand < strands; strand++) {
            double offset = spin * 1.35D + (strand * TWO_PI / strands);
            int shade = strand % 2 == 0 ? 245 : 205;
            drawHelixRibbon(builder, pose, cx, cy + 0.05D, cz, height, offset, 0.14D, shade, shade, shade, strand % 2 == 0 ? 92 : 72);
        }

        for (int ring = 0; ring < 4; ring++) {
            double phase = spin * 1.1D + (ring * Math.PI / 2.0D) + 0.45D;
            drawHelixRibbon(builder, pose, cx, cy + 0.08D, cz, height * 0.92D, phase, 0.10D, 90, 90, 90, 54);
        }
    }

    /**
     * Smoothstep: 0 stays 0, 1 stays 1 and 0.5 gives 0.5. The slope is zero at both ends, so the
     * flare eases in and out.
     */
    private static double smooth(double value) {
        return value * value * (3.0D - (2.0D * value));
    }

    private static void drawBand(VertexConsumer builder, Matrix4f pose, double cx, double cz,
                                 double y0, double y1, double r0, double r1,
                                 double phase0, double phase1, int segments,
                                 int red, int green, int blue, int alpha) {
        // Each of the 64 segments spans 2π/64 and becomes one quad. The two lower corners are
        // written at phase0, then the two upper corners at phase1 in reverse order, going round
        // the quad.
        for (int segment = 0; segment < segments; segment++) {
            double t0 = (TWO_PI * segment) / segments;
            double t1 = (TWO_PI * (segment + 1)) / segments;
            // Height ripples three times around the ring and radius twice, both by ±0.035.
            double waveY0 = Math.sin((t0 * 3.0D) + phase0) * 0.035D;
            double waveY1 = Math.sin((t1 * 3.0D) + phase1) * 0.035D;
            double waveR0 = r0 + (Math.sin((t0 * 2.0D) + phase0) * 0.035D);
            double waveR1 = r1 + (Math.sin((t1 * 2.0D) + phase1) * 0.035D);

            vertex(builder, pose, cx + Math.cos(t0 + phase0) * waveR0, y0 + waveY0, cz + Math.sin(t0 + phase0) * waveR0, red, green, blue, alpha);
            vertex(builder, pose, cx + Math.cos(t1 + phase0) * waveR0, y0 + waveY1, cz + Math.sin(t1 + phase0) * waveR0, red, green, blue, alpha);
            vertex(builder, pose, cx + Math.cos(t1 + phase1) * waveR1, y1 + waveY1, cz + Math.sin(t1 + phase1) * waveR1, red, green, blue, alpha);
            vertex(builder, pose, cx + Math.cos(t0 + phase1) * waveR1, y1 + waveY0, cz + Math.sin(t0 + phase1) * waveR1, red, green, blue, alpha);
        }
    }

    private static void drawHelixRibbon(VertexConsumer builder, Matrix4f pose, double cx, double cy, double cz,
                                        double height, double phase, double thickness,
                                        int red, int green, int blue, int alpha) {
        // Intentionally draws nothing.
    }

    private static void vertex(VertexConsumer builder, Matrix4f pose, double x, double y, double z,
                               int red, int green, int blue, int alpha) {
        // Four calls make one quad in QUADS mode. The position goes through the pose matrix as
        // floats, then come the four colour ints, then m_5752_ ends the vertex.
        builder.m_252986_(pose, (float) x, (float) y, (float) z).m_6122_(red, green, blue, alpha).m_5752_();
    }
}
