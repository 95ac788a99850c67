/*
 * Draws client-side lightning effects for moving orbs and short-lived chained beams, in world
 * space during level rendering. Callers queue effects through spawn and spawnBeam, which add
 * entries to two static lists. Once per frame, onRenderLevel ages each entry by wall-clock time,
 * removes expired ones and writes every live shape into a single quad batch that is drawn at the
 * end. Each shape is built from layered jaggedBolt calls, and each of those comes down to line,
 * which turns a segment into a flat quad facing the camera. Positions are shifted to be relative
 * to the camera before drawing.
 */
package com.galtalin.arctanianarmor;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Registers the static handlers on the Forge event bus for the client only, so onRenderLevel runs
 * without any instance of this class.
 */
@Mod.EventBusSubscriber(modid = "arctanias_vault", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RyzesRavagerClientOrbRenderer {
    /**
     * Live orbs. Entries are removed only by the render loop once they are older than DURATION_MS.
     * The list is a plain ArrayList with no locking.
     */
    private static final List<ClientOrb> ACTIVE = new ArrayList<>();
    /**
     * Holds at most one beam, because spawnBeam clears the list before it adds a beam.
     */
    private static final List<ClientBeam> ACTIVE_BEAMS = new ArrayList<>();
    private static final long DURATION_MS = 5_000L;
    private static final long BEAM_DURATION_MS = 160L;
    /**
     * At 2.8 blocks per second an orb travels 14 blocks during its 5000 ms life.
     */
    private static final double SPEED_BLOCKS_PER_SECOND = 2.8D;
    private static final double CORE_RADIUS = 0.34D;
    /**
     * A bolt's reach is 0.55 plus up to this value, so bolts extend at most 4.55 blocks from the
     * orb's center.
     */
    private static final double BOLT_RADIUS = 4.0D;
    /**
     * First-person beam start offsets from the camera, in blocks: forward, to the right, and down.
     */
    private static final double FIRST_PERSON_BEAM_FORWARD = 0.22D;
    private static final double FIRST_PERSON_BEAM_RIGHT = 1.62D;
    private static final double FIRST_PERSON_BEAM_DOWN = 0.92D;
    private static final double THIRD_PERSON_BEAM_FORWARD = 0.58D;
    private static final double THIRD_PERSON_BEAM_SIDE = 0.46D;
    private static final double THIRD_PERSON_BEAM_DOWN = 0.48D;

    private RyzesRavagerClientOrbRenderer() {
    }

    /**
     * The direction is normalized so the orb moves at SPEED_BLOCKS_PER_SECOND whatever length the
     * caller passes. The start time is taken from the wall clock.
     */
    public static void spawn(Vec3 start, Vec3 direction, long seed) {
        ACTIVE.add(new ClientOrb(start, direction.m_82541_(), seed, System.currentTimeMillis()));
    }

    /**
     * Fewer than two points make no segment, so the call is ignored. The array is copied so that
     * later writes by the caller do not move the stored beam, and a new beam replaces any beam
     * still showing.
     */
    public static void spawnBeam(Vec3[] points, long seed) {
        if (points == null || points.length < 2) {
            return;
        }

        Vec3[] pointsCopy = new Vec3[points.length];
        System.arraycopy(points, 0, pointsCopy, 0, points.length);
        ACTIVE_BEAMS.clear();
        ACTIVE_BEAMS.add(new ClientBeam(pointsCopy, seed, System.currentTimeMillis()));
    }

    /**
     * The event fires once for each render stage. Filtering on AFTER_PARTICLES draws the effects
     * once per frame, and the empty check skips changing render state when nothing is live.
     */
    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || (ACTIVE.isEmpty() && ACTIVE_BEAMS.isEmpty())) {
            return;
        }

        long now = System.currentTimeMillis();
        Camera camera = event.getCamera();
        Vec3 cameraPos = camera.m_90583_();
        Matrix4f matrix = event.getPoseStack().m_85850_().m_252922_();

        // Blending lets alpha fade the layers. Culling is off so quads show from both sides. With
        // depth writes off, overlapping translucent layers do not hide each other. The same state
        // is restored after the draw.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        RenderSystem.depthMask(false);
        RenderSystem.lineWidth(11.0F);

        RenderSystem.setShader(GameRenderer::m_172811_);
        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder buffer = tesselator.m_85915_();
        // Each line call adds four vertices, which make one quad. All orbs and beams share this
        // single batch.
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);

        // Expired entries are removed through the iterator, so the list can shrink while it is
        // being walked.
        Iterator<ClientOrb> orbIterator = ACTIVE.iterator();
        while (orbIterator.hasNext()) {
            ClientOrb orb = orbIterator.next();
            double seconds = (now - orb.startedMs) / 1000.0D;
            // Wall-clock time already moves smoothly between ticks. For example, 1200 ms elapsed
            // gives 1.2 s.
            if (seconds < 0.0D || now - orb.startedMs > DURATION_MS) {
                // A negative elapsed time drops the orb at once.
                orbIterator.remove();
                continue;
            }

            // The orb's position is its start plus direction times elapsed seconds times speed,
            // minus the camera position. After 2 s the orb is 5.6 blocks along its direction.
            Vec3 worldPos = orb.start.m_82549_(orb.direction.m_82490_(seconds * SPEED_BLOCKS_PER_SECOND)).m_82549_(cameraPos.m_82490_(-1.0D));
            // The core, the bolts and the trailing flash are drawn in that order into the same
            // buffer.
            drawCore(buffer, matrix, worldPos, seconds, orb.seed);
            drawBolts(buffer, matrix, worldPos, seconds, orb.seed);
            drawAfterFlash(buffer, matrix, worldPos, orb.direction, seconds, orb.seed);
        }

        Iterator<ClientBeam> beamIterator = ACTIVE_BEAMS.iterator();
        while (beamIterator.hasNext()) {
            ClientBeam beam = beamIterator.next();
            long elapsed = now - beam.startedMs;
            if (elapsed < 0L || elapsed > BEAM_DURATION_MS) {
                beamIterator.remove();
                continue;
            }

            // Progress runs from 0 to 1 over the beam's life. At 80 ms elapsed it is 0.5.
            double progress = elapsed / (double) BEAM_DURATION_MS;
            drawBeam(buffer, matrix, beam, camera, cameraPos, progress, event.getPartialTick());
        }

        // Submits every quad gathered by both loops in one draw. The state changes made above must
        // stay in effect until this call.
        tesselator.m_85914_();

        RenderSystem.lineWidth(1.0F);
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
    }

    /**
     * Time is progress times 3.8, which drives the zigzag flicker. Alpha falls from 240 to 10 as
     * progress goes from 0 to 1; at 0.5 it is 125. Only the first segment may start at the
     * player's hand. Segment i uses seed plus i*101 and its spark uses seed plus i*67, so
     * neighboring segments look different.
     */
    private static void drawBeam(BufferBuilder buffer, Matrix4f matrix, ClientBeam beam, Camera camera, Vec3 cameraPos,
                                 double progress, float partialTick) {
        double time = progress * 3.8D;
        int alpha = Math.max(0, 240 - (int) (progress * 230.0D));
        Vec3 attachedStart = attachedBeamStart(Minecraft.m_91087_(), camera, cameraPos);
        for (int i = 0; i < beam.points.length - 1; i++) {
            Vec3 start = i == 0 && attachedStart != null ? attachedStart : beam.points[i];
            Vec3 a = start.m_82549_(cameraPos.m_82490_(-1.0D));
            Vec3 b = beam.points[i + 1].m_82549_(cameraPos.m_82490_(-1.0D));
            drawBeamSegment(buffer, matrix, a, b, time, beam.seed + i * 101L, alpha);
            drawBeamSpark(buffer, matrix, b, time, beam.seed + i * 67L, alpha);
        }
    }

    /**
     * Returns null, so the beam keeps its recorded first point, when there is no player or options
     * object, or when the player is not using a RyzesRavagerItem.
     */
    private static Vec3 attachedBeamStart(Minecraft minecraft, Camera camera, Vec3 cameraPos) {
        if (minecraft == null || minecraft.f_91074_ == null || minecraft.f_91066_ == null) {
            return null;
        }

        LocalPlayer player = minecraft.f_91074_;
        if (!player.m_6117_() || !(player.m_21211_().m_41720_() instanceof RyzesRavagerItem)) {
            return null;
        }

        // In first person the start is built from the camera's own axes. It sits 0.22 forward,
        // 1.62 to the right (negated left) and 0.92 down.
        if (minecraft.f_91066_.m_92176_() == CameraType.FIRST_PERSON) {
            Vec3 forward = new Vec3(camera.m_253058_()).m_82541_();
            Vec3 up = new Vec3(camera.m_253028_()).m_82541_();
            Vec3 left = new Vec3(camera.m_252775_()).m_82541_();
            return cameraPos
                    .m_82549_(forward.m_82490_(FIRST_PERSON_BEAM_FORWARD))
                    .m_82549_(left.m_82490_(-FIRST_PERSON_BEAM_RIGHT))
                    .m_82549_(up.m_82490_(-FIRST_PERSON_BEAM_DOWN));
        }

        // In third person, forward comes from the player's yaw field. Yaw 0 gives (0, 0, 1), and
        // right is (-z, 0, x), giving (-1, 0, 0). The start is the eye position moved 0.72
        // forward, 0.31 toward the hand side and 0.35 down.
        double yawRadians = Math.toRadians(player.f_20883_);
        Vec3 forward = new Vec3(-Math.sin(yawRadians), 0.0D, Math.cos(yawRadians));
        Vec3 right = new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_);
        return player.m_146892_()
                .m_82549_(forward.m_82490_(0.72D))
                .m_82549_(right.m_82490_(handSide(player) * 0.31D))
                .m_82549_(new Vec3(0.0D, -0.35D, 0.0D));
    }

    /**
     * Returns 1 or -1. It starts from the main arm and flips for the off hand. It also flips when
     * the main hand is active but the used stack is the same object as the off-hand stack. A
     * right-handed player using the off hand gets -1.
     */
    private static double handSide(LocalPlayer player) {
        InteractionHand hand = player.m_7655_();
        int side = player.m_5737_() == HumanoidArm.RIGHT ? 1 : -1;
        if (hand == InteractionHand.OFF_HAND) {
            side *= -1;
        }

        ItemStack active = player.m_21211_();
        if (hand != InteractionHand.OFF_HAND && !active.m_41619_() && active == player.m_21206_()) {
            side *= -1;
        }

        return side >= 0 ? 1.0D : -1.0D;
    }

    /**
     * Four bolts are stacked from a wide dark blue to a thin near-white. Small time shifts and
     * seed shifts keep the layers from lining up. Each alpha is lowered per layer and clamped at
     * 0.
     */
    private static void drawBeamSegment(BufferBuilder buffer, Matrix4f matrix, Vec3 start, Vec3 end, double time, long seed, int alpha) {
        jaggedBolt(buffer, matrix, start, end, time, seed, 12, 25, 105, 255, Math.max(0, alpha - 45), 0.16D, 0.22D);
        jaggedBolt(buffer, matrix, start, end, time + 0.027D, seed + 17L, 12, 58, 158, 255, Math.max(0, alpha - 28), -0.14D, 0.18D);
        jaggedBolt(buffer, matrix, start, end, time + 0.053D, seed + 31L, 12, 170, 228, 255, alpha, 0.0D, 0.13D);
        jaggedBolt(buffer, matrix, start, end, time + 0.089D, seed + 53L, 10, 235, 250, 255, Math.max(0, alpha - 70), 0.055D, 0.09D);
    }

    /**
     * Five short strokes cross each joint. Each runs half its length backward and its full length
     * forward, with lengths 0.22, 0.30, 0.38, 0.22 and 0.30. With alpha 240 the strokes fade to
     * 198, 174, 150, 126 and 102.
     */
    private static void drawBeamSpark(BufferBuilder buffer, Matrix4f matrix, Vec3 center, double time, long seed, int alpha) {
        for (int i = 0; i < 5; i++) {
            Vec3 direction = boltDirection(time + i * 0.13D, seed, i);
            double length = 0.22D + i % 3 * 0.08D;
            line(buffer, matrix, center.m_82549_(direction.m_82490_(-length * 0.5D)), center.m_82549_(direction.m_82490_(length)),
                    205, 238, 255, Math.max(0, alpha - 42 - i * 24), 0.075D);
        }
    }

    /**
     * Two rings of 20 chords each, in the XY and XZ planes with radius 0.34, turn at 4 radians per
     * second. The seed offsets the starting angle so orbs are out of step. Six lines then cross
     * the interior between unevenly placed points.
     */
    private static void drawCore(BufferBuilder buffer, Matrix4f matrix, Vec3 center, double seconds, long seed) {
        int arcSegments = 20;
        double spin = seconds * 4.0D + seed * 0.0001D;
        for (int ring = 0; ring < 2; ring++) {
            for (int i = 0; i < arcSegments; i++) {
                double a0 = spin + Math.PI * 2.0D * i / arcSegments;
                double a1 = spin + Math.PI * 2.0D * (i + 1) / arcSegments;
                line(buffer, matrix, circlePoint(center, a0, ring, CORE_RADIUS), circlePoint(center, a1, ring, CORE_RADIUS), 32, 136, 255, 165);
            }
        }

        for (int i = 0; i < 6; i++) {
            double angle = spin + i * Math.PI * 2.0D / 6.0D;
            Vec3 direction = new Vec3(Math.cos(angle), Math.sin(angle * 1.7D), Math.sin(angle)).m_82541_();
            Vec3 opposite = new Vec3(-Math.cos(angle * 0.8D), Math.sin(angle * 1.3D), -Math.sin(angle * 0.8D)).m_82541_();
            line(buffer, matrix, center.m_82549_(direction.m_82490_(CORE_RADIUS * 0.85D)), center.m_82549_(opposite.m_82490_(CORE_RADIUS * 0.85D)), 198, 238, 255, 205);
        }
    }

    /**
     * Ring 0 lies in the XY plane and ring 1 in the XZ plane. Any other value gives the YZ plane.
     */
    private static Vec3 circlePoint(Vec3 center, double angle, int ring, double radius) {
        double x = Math.cos(angle) * radius;
        double y = Math.sin(angle) * radius;
        if (ring == 0) {
            return center.m_82549_(new Vec3(x, y, 0.0D));
        }
        if (ring == 1) {
            return center.m_82549_(new Vec3(x, 0.0D, y));
        }
        return center.m_82549_(new Vec3(0.0D, x, y));
    }

    /**
     * Phase loops 14 times a second, and each bolt is hidden while its phase is above 0.74, which
     * makes the bolts flicker. Length shrinks from 4.0 at phase 0 to about 2.16 at phase 0.74.
     * Alpha falls from 240 to 163 over the same range.
     */
    private static void drawBolts(BufferBuilder buffer, Matrix4f matrix, Vec3 center, double seconds, long seed) {
        int bolts = 10;
        for (int i = 0; i < bolts; i++) {
            double phase = ((seconds * 14.0D + i * 0.41D + seed * 0.00003D) % 1.0D);
            if (phase > 0.74D) {
                continue;
            }

            Vec3 direction = boltDirection(seconds, seed, i);
            double length = BOLT_RADIUS * (0.38D + 0.62D * (1.0D - phase));
            int alpha = 240 - (int) (phase * 105.0D);
            Vec3 end = center.m_82549_(direction.m_82490_(0.55D + length));
            jaggedBolt(buffer, matrix, center, end, seconds, seed + i * 31L, 8, 30, 112, 255, Math.max(115, alpha - 15), 0.085D);
            jaggedBolt(buffer, matrix, center, end, seconds + 0.011D, seed + i * 43L, 8, 74, 164, 255, Math.max(105, alpha - 28), -0.075D);
            jaggedBolt(buffer, matrix, center, end, seconds + 0.019D, seed + i * 59L, 8, 202, 238, 255, alpha, 0.0D);
        }
    }

    /**
     * Cycle changes only every 1/14 s, so a bolt keeps its direction during one flash and then
     * jumps. The index spreads the bolts apart. The vertical part is scaled by 0.62 before
     * normalizing, which flattens the spread.
     */
    private static Vec3 boltDirection(double seconds, long seed, int index) {
        double cycle = Math.floor(seconds * 14.0D) * 0.37D;
        double yaw = seed * 0.001D + cycle + index * 2.399963D;
        double pitch = seed * 0.0017D + cycle * 0.6D + index * 1.571D;
        return new Vec3(Math.cos(yaw) * Math.cos(pitch), Math.sin(pitch) * 0.62D, Math.sin(yaw) * Math.cos(pitch)).m_82541_();
    }

    /**
     * Three short bolts trail behind the orb, opposite its travel. They start 0.38, 0.72 and 1.06
     * back, each is 0.44 long, and their alpha is 145, 127 and 109.
     */
    private static void drawAfterFlash(BufferBuilder buffer, Matrix4f matrix, Vec3 center, Vec3 direction, double seconds, long seed) {
        Vec3 backward = direction.m_82490_(-1.0D);
        for (int i = 0; i < 3; i++) {
            double distance = 0.38D + i * 0.34D;
            double angle = seconds * 11.0D + i * 2.033D + seed * 0.0002D;
            Vec3 side = new Vec3(Math.cos(angle) * 0.15D, Math.sin(angle * 1.3D) * 0.1D, Math.sin(angle) * 0.15D);
            Vec3 start = center.m_82549_(backward.m_82490_(distance)).m_82549_(side);
            Vec3 end = center.m_82549_(backward.m_82490_(distance + 0.44D)).m_82549_(side.m_82490_(0.18D));
            jaggedBolt(buffer, matrix, start, end, seconds, seed + i * 71L, 4, 126, 202, 255, 145 - i * 18, 0.045D);
        }
    }

    /**
     * Same as the full overload, with a default quad width of 0.035.
     */
    private static void jaggedBolt(BufferBuilder buffer, Matrix4f matrix, Vec3 start, Vec3 end, double seconds, long seed,
                                   int segments, int red, int green, int blue, int alpha, double zigzag) {
        jaggedBolt(buffer, matrix, start, end, seconds, seed, segments, red, green, blue, alpha, zigzag, 0.035D);
    }

    /**
     * Walks from start to end in equal steps. Each point is pushed sideways by plus or minus an
     * amplitude. The signs come from the seed and from time rounded down to 18 steps a second, so
     * the shape holds for about 55 ms before it jumps. The amplitude is 0.07 at the ends and 0.31
     * at the middle. Zigzag adds one fixed offset to every point, including the last, so the bolt
     * ends near end but not exactly on it.
     */
    private static void jaggedBolt(BufferBuilder buffer, Matrix4f matrix, Vec3 start, Vec3 end, double seconds, long seed,
                                   int segments, int red, int green, int blue, int alpha, double zigzag, double width) {
        Vec3 previous = start;
        Vec3 direction = end.m_82546_(start);

        for (int i = 1; i <= segments; i++) {
            double t = i / (double) segments;
            double amplitude = 0.07D + Math.sin(t * Math.PI) * 0.24D;
            double quantized = Math.floor(seconds * 18.0D);
            double sideX = Math.signum(Math.sin(seed * 0.013D + quantized + i * 1.73D)) * amplitude;
            double sideY = Math.signum(Math.cos(seed * 0.017D + quantized * 0.8D + i * 2.11D)) * amplitude * 0.72D;
            Vec3 side = new Vec3(zigzag, -zigzag * 0.55D, zigzag * 0.75D);
            Vec3 next = start.m_82549_(direction.m_82490_(t)).m_82549_(new Vec3(sideX, sideY, -sideX * 0.55D)).m_82549_(side);
            line(buffer, matrix, previous, next, red, green, blue, alpha, width);

            // Branches grow from points 2, 4 and 6, and point 4 also forks. With only 4 segments,
            // the branch at 6 is never reached.
            if (i == 2 || i == 4 || i == 6) {
                Vec3 branch = next.m_82549_(new Vec3(sideY * 2.6D, -sideX * 1.45D, sideX * 2.1D));
                line(buffer, matrix, next, branch, 174, 224, 255, Math.max(0, alpha - 72), width * 0.62D);
                if (i == 4) {
                    Vec3 forkEnd = branch.m_82549_(new Vec3(-sideX * 0.9D, sideY * 0.7D, sideX * 0.75D));
                    line(buffer, matrix, branch, forkEnd, 86, 170, 255, Math.max(0, alpha - 112), width * 0.48D);
                }
            }
            previous = next;
        }
    }

    /**
     * Same as the full overload, with a default width of 0.028.
     */
    private static void line(BufferBuilder buffer, Matrix4f matrix, Vec3 start, Vec3 end, int red, int green, int blue, int alpha) {
        line(buffer, matrix, start, end, red, green, blue, alpha, 0.028D);
    }

    /**
     * Skips invisible or degenerate segments. Otherwise it builds a quad whose width runs across
     * both the segment and the direction to the camera, so it faces the viewer.
     */
    private static void line(BufferBuilder buffer, Matrix4f matrix, Vec3 start, Vec3 end, int red, int green, int blue, int alpha, double width) {
        if (alpha <= 0) {
            return;
        }

        Vec3 axis = end.m_82546_(start);
        // A squared length below 1e-6 means a segment shorter than 0.001 blocks, which has no
        // usable axis.
        if (axis.m_82556_() < 1.0E-6D) {
            return;
        }

        // Positions are camera-relative, so the negated midpoint points toward the camera.
        Vec3 toCamera = start.m_82549_(end).m_82490_(0.5D).m_82490_(-1.0D);
        // If the midpoint is at the camera there is no view direction, so up is used instead.
        if (toCamera.m_82556_() < 1.0E-6D) {
            toCamera = new Vec3(0.0D, 1.0D, 0.0D);
        }

        // Crossing the axis with the view gives the width direction. When they are parallel, up is
        // tried, and when that is parallel too, the x axis is used.
        Vec3 side = axis.m_82537_(toCamera);
        if (side.m_82556_() < 1.0E-6D) {
            side = axis.m_82537_(new Vec3(0.0D, 1.0D, 0.0D));
        }
        if (side.m_82556_() < 1.0E-6D) {
            side = new Vec3(1.0D, 0.0D, 0.0D);
        }

        // Half the width goes to each side, so the total quad width equals width.
        Vec3 offset = side.m_82541_().m_82490_(width * 0.5D);
        Vec3 startA = start.m_82549_(offset);
        Vec3 startB = start.m_82549_(offset.m_82490_(-1.0D));
        Vec3 endB = end.m_82549_(offset.m_82490_(-1.0D));
        Vec3 endA = end.m_82549_(offset);

        // The vertices go around the edge (start side A, start side B, end side B, end side A), so
        // the quad does not fold into a bow tie.
        buffer.m_252986_(matrix, (float) startA.f_82479_, (float) startA.f_82480_, (float) startA.f_82481_).m_6122_(red, green, blue, alpha).m_5752_();
        buffer.m_252986_(matrix, (float) startB.f_82479_, (float) startB.f_82480_, (float) startB.f_82481_).m_6122_(red, green, blue, alpha).m_5752_();
        buffer.m_252986_(matrix, (float) endB.f_82479_, (float) endB.f_82480_, (float) endB.f_82481_).m_6122_(red, green, blue, alpha).m_5752_();
        buffer.m_252986_(matrix, (float) endA.f_82479_, (float) endA.f_82480_, (float) endA.f_82481_).m_6122_(red, green, blue, alpha).m_5752_();
    }

    /**
     * One queued orb. Its direction is already normalized by spawn, and startedMs is the
     * wall-clock time used to age it.
     */
    private static final class ClientOrb {
        private final Vec3 start;
        private final Vec3 direction;
        private final long seed;
        private final long startedMs;

        private ClientOrb(Vec3 start, Vec3 direction, long seed, long startedMs) {
            this.start = start;
            this.direction = direction;
            this.seed = seed;
            this.startedMs = startedMs;
        }
    }

    /**
     * One queued beam. The points array is the copy made by spawnBeam, and the first point may be
     * replaced by the hand position at draw time.
     */
    private static final class ClientBeam {
        private final Vec3[] points;
        private final long seed;
        private final long startedMs;

        private ClientBeam(Vec3[] points, long seed, long startedMs) {
            this.points = points;
            this.seed = seed;
            this.startedMs = startedMs;
        }
    }
}
