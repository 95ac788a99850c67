/*
 * Draws lava ribbons around players on the client for a timed window. Drawing happens once per
 * frame at the AFTER_PARTICLES stage, after every stage has first been passed to
 * DevilSwordConinPurpleBurnRenderer. The local player is active through the timestamp set by
 * triggerLocal. Other players are active through the BLADE_FLAME_TAG millisecond timestamp on a
 * held stack, checked main hand first and then off hand. For each active player, drawLavaForPlayer
 * turns the wall-clock age into a fade envelope and adds spiral stream layers and a ground pool to
 * one shared quad buffer, all built relative to the camera.
 */
package com.galtalin.arctanianarmor;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "arctanias_vault", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DevilSwordConinClientEffects {
    private static final String PATCH_MARKER = "devil_conin_lava_visual_pass_v1";

    /**
     * Same key the item writes its use timestamp under, so this renderer reads exactly what
     * m_7203_ stores.
     */
    private static final String TRIGGER_TAG = DevilSwordConinItem.BLADE_FLAME_TAG;
    /**
     * Window length in milliseconds; both lookup methods treat a timestamp older than this, or in
     * the future, as inactive.
     */
    private static final double EFFECT_MS = 7600.0D;
    private static final double TWO_PI = Math.PI * 2.0D;

    /**
     * Zero means never triggered, and localActiveStarted relies on that to ignore the default.
     */
    private static long localClientStartMs = 0L;

    private DevilSwordConinClientEffects() {}

    /**
     * Called reflectively by DevilSwordConinItem. Calling it again inside an active window resets
     * the age to zero, so the ribbons regrow from the start.
     */
    public static void triggerLocal() {
        localClientStartMs = System.currentTimeMillis();
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Delegation comes before the stage filter so the other renderer sees every stage.
        DevilSwordConinPurpleBurnRenderer.onRenderLevel(event);
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;

        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null) return;

        long now = System.currentTimeMillis();
        Vec3 camera = event.getCamera().m_90583_();
        Matrix4f matrix = event.getPoseStack().m_85850_().m_252922_();
        float partialTick = event.getPartialTick();

        // Every state change here is undone after the buffer is submitted. Depth writes are off so
        // overlapping translucent layers do not hide each other, and culling is off so each quad
        // shows from both sides.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        RenderSystem.depthMask(false);
        RenderSystem.setShader(GameRenderer::m_172811_);

        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder builder = tesselator.m_85915_();
        // One buffer is opened for all players, and every quad from the draw calls below collects
        // in it until the single submit at the end.
        builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);

        LocalPlayer localPlayer = mc.f_91074_;
        // The local player follows only the triggerLocal timestamp, never its held stack, and is
        // always drawn as main hand.
        long localActive = localActiveStarted(now);
        if (localPlayer != null && localActive > 0L && localPlayer.m_6084_()) {
            drawLavaForPlayer(builder, matrix, camera, localPlayer, localActive, now, partialTick, true, seedFor(localPlayer));
        }

        for (AbstractClientPlayer player : level.m_6907_()) {
            // Skipping the local player here keeps it from being drawn a second time from its item
            // tag.
            if (player == localPlayer || !player.m_6084_()) continue;
            long active = activeStarted(player.m_21205_(), now);
            boolean mainHand = true;
            // The off hand is read only when the main hand has no timestamp inside the window, so
            // two stamped stacks still give one effect.
            if (active <= 0L) {
                active = activeStarted(player.m_21206_(), now);
                mainHand = false;
            }
            if (active > 0L) {
                drawLavaForPlayer(builder, matrix, camera, player, active, now, partialTick, mainHand, seedFor(player));
            }
        }

        tesselator.m_85914_();
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
    }

    private static long localActiveStarted(long now) {
        long started = localClientStartMs;
        long age = now - started;
        // Returns the start time only when a trigger has happened and 0 <= age <= 7600 ms,
        // otherwise 0, which callers treat as inactive. Example: a start 1000 ms ago is returned;
        // one 8000 ms ago gives 0.
        return started > 0L && age >= 0L && age <= (long) EFFECT_MS ? started : 0L;
    }

    private static long activeStarted(ItemStack stack, long now) {
        if (stack == null) return 0L;
        CompoundTag tag = stack.m_41783_();
        // A stack with no tag or no key is inactive. A stored 0 is not rejected here, but its age
        // is the whole clock value, far outside the window.
        if (tag == null || !tag.m_128441_(TRIGGER_TAG)) return 0L;
        long started = tag.m_128454_(TRIGGER_TAG);
        long age = now - started;
        return age >= 0L && age <= (long) EFFECT_MS ? started : 0L;
    }

    private static long seedFor(AbstractClientPlayer player) {
        UUID id = player.m_20148_();
        // The low UUID bits give each player a seed that stays the same across frames.
        return id == null ? 1L : id.getLeastSignificantBits();
    }

    private static void drawLavaForPlayer(BufferBuilder builder, Matrix4f matrix, Vec3 camera, AbstractClientPlayer player, long startedAt, long now, float partialTick, boolean mainHand, long seed) {
        // Wall-clock age already moves smoothly between ticks.
        double activeAge = now - startedAt;
        double t = clamp(activeAge / EFFECT_MS, 0.0D, 1.0D);
        // appear ramps up over the first 280 ms: at 140 ms the clamp gives 0.5, and smooth(0.5) is
        // 0.5.
        double appear = smooth(clamp(activeAge / 280.0D, 0.0D, 1.0D));
        // fade stays 1 until t passes 0.75 (5700 ms) and then falls to 0 at t = 1. Example: at
        // 6650 ms, t = 0.875 and (1 - 0.875) / 0.25 = 0.5, so fade is 0.5.
        double fade = smooth(clamp((1.0D - t) / 0.25D, 0.0D, 1.0D));
        double env = appear * fade;
        // Skips all geometry while the envelope is negligible, which happens in the first few
        // milliseconds and at the very end.
        if (env <= 0.01D) return;

        double ox = player.m_20185_() - camera.f_82479_;
        double oy = player.m_20186_() - camera.f_82480_;
        double oz = player.m_20189_() - camera.f_82481_;
        double time = activeAge / 1000.0D;
        float yaw = player.m_146908_();

        // Body lava: three stacked stream layers from dark purple to pale highlight.
        drawPlayerLavaStream(builder, matrix, ox, oy, oz, time, t, env, seed ^ 0x41F01B21L, 0.58D, 0.230D, 2.55D, 2.18D, 5.50D,  78,  4, 160, 120, true);
        // The three layers share one seed so they stay aligned, each a little smaller so it sits
        // inside the one before; only the last adds no blobs.
        drawPlayerLavaStream(builder, matrix, ox, oy, oz, time, t, env, seed ^ 0x41F01B21L, 0.57D, 0.168D, 2.55D, 2.18D, 5.50D, 174, 48, 255, 175, true);
        drawPlayerLavaStream(builder, matrix, ox, oy, oz, time, t, env, seed ^ 0x41F01B21L, 0.56D, 0.066D, 2.55D, 2.18D, 5.50D, 244,178, 255, 210, false);

        // Second swirl is a little tighter so the body reads as a coil, not one ribbon rotating.
        drawPlayerLavaStream(builder, matrix, ox, oy, oz, time, t, env, seed ^ 0x75AA3307L, 0.39D, 0.145D, 3.22D, 2.03D, 7.40D,  78,  4, 160, 100, true);
        drawPlayerLavaStream(builder, matrix, ox, oy, oz, time, t, env, seed ^ 0x75AA3307L, 0.39D, 0.095D, 3.22D, 2.03D, 7.40D, 174, 48, 255, 170, true);
        drawPlayerLavaStream(builder, matrix, ox, oy, oz, time, t, env, seed ^ 0x75AA3307L, 0.385D,0.035D, 3.22D, 2.03D, 7.40D, 244,178, 255, 220, false);

        // Flat curling pool on the ground around the player.
        drawGroundMoltenPool(builder, matrix, ox, oy, oz, time, env, seed ^ 0x172ABCCDL);

        // Weapon coil layers.
        drawWeaponLavaCoil(builder, matrix, ox, oy, oz, yaw, mainHand, time, env, seed ^ 0x5B6D192AL, 0.145D, 0.155D, 4.40D, 1.55D, 13.5D,  78,  4, 160, 120, true);
        drawWeaponLavaCoil(builder, matrix, ox, oy, oz, yaw, mainHand, time, env, seed ^ 0x5B6D192AL, 0.125D, 0.092D, 4.40D, 1.55D, 13.5D, 174, 48, 255, 190, true);
        drawWeaponLavaCoil(builder, matrix, ox, oy, oz, yaw, mainHand, time, env, seed ^ 0x5B6D192AL, 0.098D, 0.035D, 4.40D, 1.55D, 13.5D, 244,178, 255, 230, false);
    }

    /**
     * Builds one helical ribbon as a strip of quads over 96 steps of s from 0 to 1. Each step
     * places a point on a rising spiral, sets two edge points along the radial direction and joins
     * them to the previous step's edges. strength is the total rise, tightness is the number of
     * turns over the full length, and speed is the angular drift per second.
     */
    private static void drawPlayerLavaStream(BufferBuilder builder, Matrix4f matrix, double ox, double oy, double oz, double time, double t, double env, long seed, double radius, double width, double tightness, double strength, double speed, int r, int g, int b, int a, boolean packets) {
        int segments = 96;
        // The low 13 bits of the seed become a start angle between 0 and 2π, so different players'
        // spirals start rotated apart.
        double phase = ((seed & 8191L) / 8191.0D) * TWO_PI;
        // The stream grows over time. At t = 0 only the first 22% is drawn, and the full length is
        // reached when 0.22 + 1.12t reaches 1, at t ≈ 0.696 (about 5290 ms).
        double visibleEnd = clamp(0.22D + t * 1.12D, 0.0D, 1.0D);
        double prevAx = 0.0D, prevAy = 0.0D, prevAz = 0.0D, prevBx = 0.0D, prevBy = 0.0D, prevBz = 0.0D;
        int prevA = 0;
        boolean has = false;

        for (int i = 0; i <= segments; i++) {
            double s = (double) i / (double) segments;
            if (s > visibleEnd) break;

            // tail dims the last 0.12 of the visible length, falling linearly to 0.55 at the
            // growing tip; points further back keep 1.
            double tail = 1.0D - clamp((s - (visibleEnd - 0.12D)) / 0.12D, 0.0D, 1.0D) * 0.45D;
            // taper shrinks radius and width toward the top, from 1.02 at s = 0 to 0.72 at s = 1.
            double taper = 1.02D - s * 0.30D;
            // hotFlow wobbles around 1 by at most ±0.29 and drives both width and, more weakly,
            // radius.
            double hotFlow = 1.0D + 0.18D * Math.sin(s * 33.0D + time * 8.5D + phase)
                    + 0.11D * Math.sin(s * 71.0D - time * 13.0D + phase * 0.31D);
            double ribbon = phase + s * tightness * TWO_PI - time * speed
                    + 0.11D * Math.sin(s * 14.0D + time * 3.2D + phase);
            double radial = radius * taper * (0.92D + 0.08D * hotFlow);
            double px = ox + Math.cos(ribbon) * radial;
            double py = oy + 0.045D + s * strength + 0.025D * Math.sin(s * 22.0D + time * 7.0D + phase);
            double pz = oz + Math.sin(ribbon) * radial;
            // The edge offset uses the unit radial vector, so the ribbon's width points outward
            // from the player instead of along the path.
            double tx = Math.cos(ribbon), tz = Math.sin(ribbon);
            double widthHere = width * taper * hotFlow * (0.78D + 0.30D * Math.sin(Math.PI * s));
            double clot = 0.018D * Math.sin(s * 90.0D + time * 18.0D + phase);

            // The edges are uneven: the inner edge reaches the full width plus clot, and the outer
            // edge only 78% of it, so the ribbon sits inward of the spiral line.
            double ax = px - tx * (widthHere + clot), ay = py, az = pz - tz * (widthHere + clot);
            double bx = px + tx * (widthHere * 0.78D - clot * 0.3D), by = py, bz = pz + tz * (widthHere * 0.78D - clot * 0.3D);
            // Alpha peaks mid-stream through sin(πs), is 0 at both ends, and is scaled by the
            // envelope and the tail.
            int currentA = clamp255((int) ((double) a * env * Math.sin(Math.PI * s) * tail));

            // A segment is drawn only when both its ends have alpha above 2, at their average
            // alpha, so near-invisible slivers are skipped.
            if (has && currentA > 2 && prevA > 2) {
                // The order prevB, B, A, prevA walks around the segment's outline, which the quad
                // mode needs.
                quad(builder, matrix, prevBx, prevBy, prevBz, bx, by, bz, ax, ay, az, prevAx, prevAy, prevAz,
                        r, g, b, clamp255((currentA + prevA) / 2));
            }

            // Steps with i % 13 == 5 are 5, 18, 31, 44, 57, 70, 83 and 96, so a fully grown stream
            // gets eight blobs. The break above keeps blobs from appearing past the visible end.
            if (packets && i % 13 == 5) {
                // Blob size varies between about 0.43 and 1.27 times the width, based on the step
                // and the player's phase.
                double packetSize = width * (0.85D + 0.42D * Math.sin(i * 12.989D + phase));
                drawMoltenBlob(builder, matrix, px, py, pz, tx, tz, packetSize, env * Math.sin(Math.PI * s),
                        78, 4, 160, 110,
                        174, 48, 255, 170,
                        244, 178, 255, 205);
            }

            // The previous edges move forward even when no quad was drawn, so a later quad never
            // joins points that are far apart.
            prevAx = ax; prevAy = ay; prevAz = az;
            prevBx = bx; prevBy = by; prevBz = bz;
            prevA = currentA;
            has = true;
        }
    }

    /**
     * Stacks three curl layers that share one phase. Each layer is narrower, slightly higher and
     * rotated a little, so the inner layers lie on top of the outer ones.
     */
    private static void drawGroundMoltenPool(BufferBuilder builder, Matrix4f matrix, double ox, double oy, double oz, double time, double env, long seed) {
        int segments = 72;
        double phase = ((seed & 2047L) / 2047.0D) * TWO_PI;
        drawGroundCurlLayer(builder, matrix, ox, oy, oz, time, env, phase, 0.105D,  78,  4, 160, 115);
        drawGroundCurlLayer(builder, matrix, ox, oy + 0.008D, oz, time, env, phase + 0.17D, 0.068D, 174, 48, 255, 160);
        drawGroundCurlLayer(builder, matrix, ox, oy + 0.014D, oz, time, env, phase + 0.31D, 0.026D, 244,178, 255, 205);
    }

    /**
     * Draws one flat spiral strip. Over 72 steps the angle covers 1.5 turns, the radius grows from
     * 0.27 to 0.79 and the height rises by 0.055.
     */
    private static void drawGroundCurlLayer(BufferBuilder builder, Matrix4f matrix, double ox, double oy, double oz, double time, double env, double phase, double width,  int r, int g, int b, int a) {
        int segments = 72;
        double prevAx = 0.0D, prevAy = 0.0D, prevAz = 0.0D, prevBx = 0.0D, prevBy = 0.0D, prevBz = 0.0D;
        boolean has = false;
        for (int i = 0; i <= segments; i++) {
            double s = (double) i / (double) segments;
            double angle = phase + s * TWO_PI * 1.5D - time * 3.7D + 0.08D * Math.sin(s * 18.0D + time * 4.0D);
            double radius = 0.27D + s * 0.52D;
            // halfW narrows by 22% toward the outer end and ripples over time between 0.72 and
            // 1.08 of that value.
            double halfW = width * (1.0D - s * 0.22D) * (0.90D + 0.18D * Math.sin(s * 25.0D + time * 7.0D));
            double px = ox + Math.cos(angle) * radius;
            double pz = oz + Math.sin(angle) * radius;
            double py = oy + 0.028D + s * 0.055D;
            double tx = Math.cos(angle), tz = Math.sin(angle);
            double ax = px - tx * halfW, az = pz - tz * halfW;
            double bx = px + tx * halfW, bz = pz + tz * halfW;
            // Alpha follows sin(πs), so both ends of the curl fade out.
            int aa = clamp255((int) ((double) a * env * Math.sin(Math.PI * s)));
            if (has && aa > 0) {
                quad(builder, matrix, prevBx, prevBy, prevBz, bx, py, bz, ax, py, az, prevAx, prevAy, prevAz, r, g, b, aa);
            }
            prevAx = ax; prevAy = py; prevAz = az;
            prevBx = bx; prevBy = py; prevBz = bz;
            has = true;
        }
    }

    private static void drawWeaponLavaCoil(BufferBuilder builder, Matrix4f matrix, double ox, double oy, double oz, float yaw, boolean mainHand, double time, double env, long seed, double radius, double width,  double tightness, double strength, double speed, int r, int g, int b, int a, boolean packets) {
        // intentionally no-op: the swirl around the sword is disabled.
    }

    /**
     * Draws a blob as three stacked diamonds, each smaller and raised 0.006 above the one before,
     * with alpha scaled by presence.
     */
    private static void drawMoltenBlob(BufferBuilder builder, Matrix4f matrix, double cx, double cy, double cz, double dx, double dz, double radius, double presence, int r0, int g0, int b0, int a0, int r1, int g1, int b1, int a1, int r2, int g2, int b2, int a2) {
        // Skips blobs with almost no presence, for example near stream ends where sin(πs) is
        // small.
        if (presence <= 0.02D) return;
        double len = Math.sqrt(dx * dx + dz * dz);
        // A zero-length direction would divide by zero below, so it falls back to the +x axis.
        if (len < 0.00001D) { dx = 1.0D; dz = 0.0D; len = 1.0D; }
        dx /= len; dz /= len;
        // The side vector is the direction turned 90° in the horizontal plane. With the stream's
        // radial direction this is tangent to the spiral, so each diamond faces outward from the
        // player.
        double sideX = -dz, sideZ = dx;
        int aa0 = clamp255((int) ((double) a0 * presence));
        int aa1 = clamp255((int) ((double) a1 * presence));
        int aa2 = clamp255((int) ((double) a2 * presence));
        // Half-extents relative to radius are 1.18 × 0.72 for the outer diamond, 0.78 × 0.45 for
        // the middle and 0.34 × 0.20 for the core.
        lavaPatch(builder, matrix, cx, cy, cz, sideX, sideZ, radius * 1.18D, radius * 0.72D, r0, g0, b0, aa0);
        lavaPatch(builder, matrix, cx, cy + 0.006D, cz, sideX, sideZ, radius * 0.78D, radius * 0.45D, r1, g1, b1, aa1);
        lavaPatch(builder, matrix, cx, cy + 0.012D, cz, sideX, sideZ, radius * 0.34D, radius * 0.20D, r2, g2, b2, aa2);
    }

    // Diamond-shaped quad: vertical extent halfWidth, horizontal extent halfLength along (sideX, sideZ).
    private static void lavaPatch(BufferBuilder builder, Matrix4f matrix, double cx, double cy, double cz, double sideX, double sideZ, double halfLength, double halfWidth, int r, int g, int b, int a) {
        quad(builder, matrix, cx, cy + halfWidth, cz,
                cx + sideX * halfLength, cy, cz + sideZ * halfLength,
                cx, cy - halfWidth, cz,
                cx - sideX * halfLength, cy, cz - sideZ * halfLength,
                r, g, b, a);
    }

    private static double clamp(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    /**
     * Smoothstep on 0..1 maps 0 to 0, 0.5 to 0.5 and 1 to 1, with zero slope at both ends, so
     * ramps start and stop gently.
     */
    private static double smooth(double value) { return value * value * (3.0D - 2.0D * value); }

    private static int clamp255(int value) { return value < 0 ? 0 : Math.min(value, 255); }

    /**
     * The QUADS buffer groups each four vertices into one quad, so callers must give the corners
     * in order around the outline, not crosswise.
     */
    private static void quad(BufferBuilder builder, Matrix4f matrix, double x0, double y0, double z0, double x1, double y1, double z1, double x2, double y2, double z2, double x3, double y3, double z3, int r, int g, int b, int a) {
        vertex(builder, matrix, x0, y0, z0, r, g, b, a);
        vertex(builder, matrix, x1, y1, z1, r, g, b, a);
        vertex(builder, matrix, x2, y2, z2, r, g, b, a);
        vertex(builder, matrix, x3, y3, z3, r, g, b, a);
    }

    private static void vertex(BufferBuilder builder, Matrix4f matrix, double x, double y, double z, int r, int g, int b, int a) {
        // The pose matrix from onRenderLevel is applied here, and all four corners of a quad carry
        // the same color.
        builder.m_252986_(matrix, (float) x, (float) y, (float) z).m_6122_(r, g, b, a).m_5752_();
    }
}
