/*
 * Draws a short-lived crescent effect in front of a player, on the local client only. trigger
 * checks the player's look vector and works out an origin ahead of the player. It then starts a
 * daemon thread that waits IMPACT_DELAY_MS before adding a Slash to the shared SLASHES list. At
 * each AFTER_PARTICLES render stage, onRenderLevel puts every live slash into one QUADS batch and
 * drops slashes older than DURATION_MS. drawSlash turns a slash's age into position, size and
 * fade, and drawCrescentLayer emits the arc geometry for three offset layers. The delay threads
 * and the render thread both use SLASHES, so every access synchronizes on the list.
 */
package com.galtalin.vault.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Registered on the FORGE bus for the client side only, so onRenderLevel receives every level
 * render stage event.
 */
@Mod.EventBusSubscriber(modid = "arctanias_vault", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DraconianCrescentSlash {
    /**
     * Every read and write synchronizes on this list itself. addSlash caps it at 16 entries by
     * dropping the oldest.
     */
    private static final List<Slash> SLASHES = new ArrayList<>();

    /**
     * Lifetime of a slash. It also scales t in drawSlash, and the render loop removes any entry
     * older than this.
     */
    private static final long DURATION_MS = 850L;
    /**
     * Time between trigger and the slash's birth timestamp, so the slash appears only after this
     * wait.
     */
    private static final long IMPACT_DELAY_MS = 180L;
    /**
     * At this speed a slash travels about 0.0115 * 850 ≈ 9.8 blocks along its direction over its
     * lifetime.
     */
    private static final double SPEED_BLOCKS_PER_MS = 0.0115D;

    private DraconianCrescentSlash() {
    }

    /**
     * Queues a crescent slash in front of the player after a short delay.
     * Only affects local client rendering.
     */
    public static void trigger(Object spellCard, Object entityObject) {
        // Only players produce a slash; other entity objects return without effect.
        if (!(entityObject instanceof Player player)) {
            return;
        }

        Vec3 look = player.m_20154_();
        if (look == null) {
            return;
        }

        Vec3 normalized = look.m_82541_();
        double dx = normalized.f_82479_;
        double dy = normalized.f_82480_;
        double dz = normalized.f_82481_;
        // The length is checked again after normalizing, so a zero look vector ends here instead
        // of dividing by zero below.
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (len < 0.0001D) {
            return;
        }
        dx /= len;
        dy /= len;
        dz /= len;

        // The origin is 1.05 blocks ahead along the horizontal components and 0.85 above the
        // player's position, nudged by a quarter of the vertical look. Looking along (0,0,-1) from
        // (x,y,z) gives (x, y+0.85, z-1.05).
        double forwardOffset = 1.05D;
        double originX = player.m_20185_() + dx * forwardOffset;
        double originY = player.m_20186_() + 0.85D + dy * 0.25D;
        double originZ = player.m_20189_() + dz * forwardOffset;
        // dx, dy and dz are reassigned above, so the lambda needs these effectively final copies.
        double finalDx = dx;
        double finalDy = dy;
        double finalDz = dz;

        // The wait runs on its own thread so the caller is not blocked. An interrupt during the
        // sleep discards the slash. bornMs is read after the sleep, so age starts at zero when the
        // slash appears.
        Thread delayed = new Thread(() -> {
            try {
                Thread.sleep(IMPACT_DELAY_MS);
            } catch (InterruptedException ignored) {
                return;
            }
            addSlash(originX, originY, originZ, finalDx, finalDy, finalDz, System.currentTimeMillis());
        }, "DraconianCrescentImpactDelay");
        // A daemon thread, so a pending delay does not keep the JVM running.
        delayed.setDaemon(true);
        delayed.start();
    }

    /**
     * Appends, then trims from the front so that only the 16 newest slashes remain.
     */
    private static void addSlash(double x, double y, double z, double dx, double dy, double dz, long bornMs) {
        synchronized (SLASHES) {
            SLASHES.add(new Slash(x, y, z, dx, dy, dz, bornMs));
            while (SLASHES.size() > 16) {
                SLASHES.remove(0);
            }
        }
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Other stages return at once, so slashes are drawn once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.f_91073_ == null || mc.f_91074_ == null) {
            return;
        }

        Camera camera = event.getCamera();
        if (camera == null) {
            return;
        }

        Vec3 cam = camera.m_90583_();
        if (cam == null) {
            return;
        }

        PoseStack poseStack = event.getPoseStack();
        if (poseStack == null || poseStack.m_85850_() == null) {
            return;
        }

        // Vertices are built relative to the camera and then transformed by this pose matrix.
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        long now = System.currentTimeMillis();

        // Blending gives translucency, cull is off so both faces of each arc show, and depth
        // writes are off so overlapping layers don't hide each other. All three are restored after
        // the draw.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        RenderSystem.depthMask(false);
        RenderSystem.setShader(GameRenderer::m_172811_);

        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder buffer = tesselator.m_85915_();
        // One QUADS batch for all slashes; each arc segment of each layer adds exactly four
        // vertices.
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);

        synchronized (SLASHES) {
            Iterator<Slash> iterator = SLASHES.iterator();
            while (iterator.hasNext()) {
                Slash slash = iterator.next();
                // A negative age means the clock moved backwards. Such a slash is skipped but kept
                // until its age becomes valid.
                long age = now - slash.bornMs;
                if (age > DURATION_MS) {
                    iterator.remove();
                    continue;
                }
                if (age < 0L) {
                    continue;
                }
                drawSlash(buffer, pose, cam, slash, age, event.getPartialTick());
            }
        }

        // Draws the batch even when no slash added vertices.
        tesselator.m_85914_();

        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
    }

    private static void drawSlash(BufferBuilder buffer, Matrix4f pose, Vec3 cam, Slash slash, long age, float partialTick) {
        // Wall-clock age already moves smoothly between ticks. t runs from 0 to 1 across
        // DURATION_MS.
        double rawAge = age;
        double t = clamp(rawAge / DURATION_MS, 0.0D, 1.0D);
        // Ease-out curve: t=0.5 gives 0.75. intensity is sin(πt), which is 0 at birth and at
        // expiry and peaks at 1 halfway.
        double curve = 1.0D - Math.pow(1.0D - t, 2.0D);
        double intensity = Math.sin(Math.PI * clamp(t, 0.0D, 1.0D));
        // At age 0, intensity is 0, so a new slash draws nothing on its first frame.
        if (intensity <= 0.010D) {
            return;
        }

        // The slash moves linearly and sinks up to 0.12 blocks. At age 425 ms, travel ≈ 4.89
        // blocks and the drop is 0.06.
        double travel = SPEED_BLOCKS_PER_MS * age;
        double px = slash.x + slash.dx * travel;
        double py = slash.y + slash.dy * travel - 0.12D * t;
        double pz = slash.z + slash.dz * travel;

        double fx = slash.dx;
        double fy = slash.dy;
        double fz = slash.dz;

        // Side axis is horizontal (-fz, 0, fx); up axis is side x forward.
        double sx = -fz;
        double sy = 0.0D;
        double sz = fx;
        double sl = Math.sqrt(sx * sx + sy * sy + sz * sz);
        // A straight vertical direction makes the side axis zero length, so it falls back to +X.
        if (sl < 0.0001D) {
            sx = 1.0D;
            sy = 0.0D;
            sz = 0.0D;
            sl = 1.0D;
        }
        sx /= sl;
        sy /= sl;
        sz /= sl;

        // With sy fixed at 0, its term is written as a literal zero. For forward (0,0,-1), side is
        // (1,0,0) and up comes out as (0,1,0).
        double ux = 0.0D * fz - sz * fy;
        double uy = sz * fx - sx * fz;
        double uz = sx * fy - sy * fx;
        double ul = Math.sqrt(ux * ux + uy * uy + uz * uz);
        if (ul < 0.0001D) {
            ux = 0.0D;
            uy = 1.0D;
            uz = 0.0D;
            ul = 1.0D;
        }
        ux /= ul;
        uy /= ul;
        uz /= ul;

        // Radius grows from 1.22 to 1.72 as curve goes from 0 to 1. At peak intensity the alphas
        // are 225, 140 and 90.
        double baseRadius = 1.22D + 0.50D * curve;
        int outerAlpha = (int) (225.0D * intensity);
        int innerAlpha = (int) (140.0D * intensity);
        int coreAlpha = (int) (90.0D * intensity);
        // outerAlpha is the largest of the three, so when it is 2 or less the other layers would
        // be nearly invisible as well.
        if (outerAlpha <= 2) {
            return;
        }

        // Three layers that differ in sideways shift (+0.06, -0.08), radius factor, blade width,
        // inward offset, segment count and colour. The side axis's y is passed as 0 to match sy.
        drawCrescentLayer(buffer, pose, cam, px, py, pz, fx, fy, fz, ux, uy, uz, sx, 0.0D, sz,
                baseRadius, 0.48D, 0.00D, 18, 198, 70, 255, outerAlpha);
        drawCrescentLayer(buffer, pose, cam, px + sx * 0.06D, py, pz + sz * 0.06D, fx, fy, fz, ux, uy, uz, sx, 0.0D, sz,
                baseRadius * 0.92D, 0.34D, -0.18D, 14, 105, 35, 205, innerAlpha);
        drawCrescentLayer(buffer, pose, cam, px - sx * 0.08D, py, pz - sz * 0.08D, fx, fy, fz, ux, uy, uz, sx, 0.0D, sz,
                baseRadius * 1.08D, 0.22D, -0.38D, 20, 235, 155, 255, coreAlpha);
    }

    /**
     * Sweeps an arc from -2.28 to 2.28 radians in the plane of the forward and up axes, shifted
     * sideways by inward. The arc is split into segments quads, each running from the outer edge
     * to an inner edge bladeWidth closer to the centre.
     */
    private static void drawCrescentLayer(
            BufferBuilder buffer,
            Matrix4f pose,
            Vec3 cam,
            double ox,
            double oy,
            double oz,
            double fx,
            double fy,
            double fz,
            double ux,
            double uy,
            double uz,
            double sx,
            double sy,
            double sz,
            double radius,
            double bladeWidth,
            double inward,
            int segments,
            int r,
            int g,
            int b,
            int a
    ) {
        double start = -2.28D;
        double end = 2.28D;

        for (int i = 0; i < segments; i++) {
            double f0 = i / (double) segments;
            double f1 = (i + 1) / (double) segments;
            double ang0 = start + (end - start) * f0;
            double ang1 = start + (end - start) * f1;

            // sin(4πf) gives two full ripples along the arc, of ±0.035 on the outer edge. The
            // inner edge moves half as far in the opposite direction and never comes closer to the
            // centre than 0.18.
            double wave0 = Math.sin(f0 * Math.PI * 4.0D) * 0.035D;
            double wave1 = Math.sin(f1 * Math.PI * 4.0D) * 0.035D;
            double rr0 = radius + wave0;
            double rr1 = radius + wave1;
            double inner0 = Math.max(0.18D, radius - bladeWidth - wave0 * 0.50D);
            double inner1 = Math.max(0.18D, radius - bladeWidth - wave1 * 0.50D);

            // Angle 0 points straight along the flight direction, so the crescent bulges forward
            // and its tips curve back up and down.
            double[] outer0 = point(ox, oy, oz, fx, fy, fz, ux, uy, uz, sx, sy, sz, Math.cos(ang0) * rr0, Math.sin(ang0) * rr0, inward);
            double[] outer1 = point(ox, oy, oz, fx, fy, fz, ux, uy, uz, sx, sy, sz, Math.cos(ang1) * rr1, Math.sin(ang1) * rr1, inward);
            double[] inner1Point = point(ox, oy, oz, fx, fy, fz, ux, uy, uz, sx, sy, sz, Math.cos(ang1) * inner1, Math.sin(ang1) * inner1, inward);
            double[] inner0Point = point(ox, oy, oz, fx, fy, fz, ux, uy, uz, sx, sy, sz, Math.cos(ang0) * inner0, Math.sin(ang0) * inner0, inward);

            // The camera position is subtracted to get the camera-relative coordinates expected by
            // pose. Inner vertices are 38 alpha lower, floored at 0, so each band fades toward its
            // inner edge.
            vertex(buffer, pose, outer0[0] - cam.f_82479_, outer0[1] - cam.f_82480_, outer0[2] - cam.f_82481_, r, g, b, a);
            vertex(buffer, pose, outer1[0] - cam.f_82479_, outer1[1] - cam.f_82480_, outer1[2] - cam.f_82481_, r, g, b, a);
            vertex(buffer, pose, inner1Point[0] - cam.f_82479_, inner1Point[1] - cam.f_82480_, inner1Point[2] - cam.f_82481_, r, g, b, Math.max(0, a - 38));
            vertex(buffer, pose, inner0Point[0] - cam.f_82479_, inner0Point[1] - cam.f_82480_, inner0Point[2] - cam.f_82481_, r, g, b, Math.max(0, a - 38));
        }
    }

    /**
     * Returns the origin plus a weighted sum of the forward, up and side axes, which maps
     * arc-plane coordinates to world space.
     */
    private static double[] point(
            double ox,
            double oy,
            double oz,
            double fx,
            double fy,
            double fz,
            double ux,
            double uy,
            double uz,
            double sx,
            double sy,
            double sz,
            double alongForward,
            double alongUp,
            double alongSide
    ) {
        return new double[]{
                ox + fx * alongForward + ux * alongUp + sx * alongSide,
                oy + fy * alongForward + uy * alongUp + sy * alongSide,
                oz + fz * alongForward + uz * alongUp + sz * alongSide
        };
    }

    private static void vertex(BufferBuilder buffer, Matrix4f pose, double x, double y, double z, int r, int g, int b, int a) {
        // Each call completes one vertex: position through pose, then colour, then end.
        buffer.m_252986_(pose, (float) x, (float) y, (float) z).m_6122_(r, g, b, a).m_5752_();
    }

    private static double clamp(double value, double min, double max) {
        return value < min ? min : (value > max ? max : value);
    }

    /**
     * Fixed data for one slash: origin, unit direction and birth time in wall-clock milliseconds.
     */
    private static final class Slash {
        final double x;
        final double y;
        final double z;
        final double dx;
        final double dy;
        final double dz;
        final long bornMs;

        Slash(double x, double y, double z, double dx, double dy, double dz, long bornMs) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.dx = dx;
            this.dy = dy;
            this.dz = dz;
            this.bornMs = bornMs;
        }
    }
}
