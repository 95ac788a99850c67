/*
 * Measures an item's rendered geometry, scales and centres the item so it fits within a fixed
 * radius and height, and supplies that fit to rendering and to laser targeting. begin resets the
 * per-thread, per-frame state: the list of measurements, the cached world-space mesh and the frame
 * clock. measure renders the item once into a Capture, which keeps a bounding box and, through one
 * GeometryConsumer per render type, collects visible triangles and quads into a
 * FabricatorSurfaceMesh. render, fittedY and surfaceTarget all reuse that cached Fit.
 * surfaceTarget reads the first entry of the measurement list, so an item must be measured earlier
 * in the same frame.
 */
package com.galtalin.vault.fabricator.client;

import com.galtalin.vault.fabricator.FabricatorBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.joml.Quaternionf;

/** Fits and captures the displayed item once per client frame. */
public final class FabricatorPreviewFit {

    /**
     * Extra scale applied only in surfaceTarget, where the pose is rebuilt so the fitted mesh
     * lines up with where the preview is drawn in the world.
     */
    private static final double OUTER_SCALE = 0.62;

    /** Maximum horizontal radius and height the fitted item may occupy. */
    private static final double RADIUS = 0.46774193548387094;
    private static final double HEIGHT = 1.5483870967741935;

    private FabricatorPreviewFit() {}

    private record Measured(ItemRenderer renderer, ItemStack stack, ItemDisplayContext context,
                            Level level, int seed, Fit fit) {}

    private record Fit(double scale, double x, double y, double z, double minY,
                       double maxY, FabricatorSurfaceMesh mesh) {}

    /**
     * Measurements made since the last begin on this thread. If begin is never called, this list
     * keeps growing.
     */
    private static final ThreadLocal<List<Measured>> FRAME =
            ThreadLocal.withInitial(ArrayList::new);
    /**
     * Reflected static CACHE map, looked up by class name once and then reused by every begin.
     */
    private static Field beamCache;
    private record WorldSurface(Fit fit, FabricatorSurfaceMesh mesh, float base) {}

    /**
     * World-space mesh built by surfaceTarget for the current frame. It is cleared in begin.
     */
    private static final ThreadLocal<WorldSurface> WORLD = new ThreadLocal<>();

    /**
     * Frame time captured in begin, so every caller in one frame sees the same animation phase.
     */
    private static final ThreadLocal<Long> CLOCK = ThreadLocal.withInitial(System::nanoTime);

    public static void begin() {
        FRAME.get().clear();
        WORLD.remove();
        CLOCK.set(System.nanoTime());
        // The cache map is cleared on each call. A missing class or field is ignored and leaves
        // beamCache null, so the lookup is tried again on the next call.
        try {
            if (beamCache == null) {
                beamCache = Class.forName("com.galtalin.vault.fabricator."
                        + "FabricatorBeamTargetFix").getDeclaredField("CACHE");
                beamCache.setAccessible(true);
            }
            ((Map<?, ?>) beamCache.get(null)).clear();
        } catch (ReflectiveOperationException ignored) {}
    }

    /**
     * Measures with a fresh pose, so the fit is computed in the item's own space whatever the
     * caller's pose is. The pose then applies fit.scale on all axes and shifts by the negated
     * centre before the real draw, so the item is centred on the origin. The call in finally runs
     * even if drawing throws.
     */
    public static void render(ItemRenderer renderer, ItemStack stack,
                              ItemDisplayContext context, int light, int overlay,
                              PoseStack pose, MultiBufferSource buffers,
                              Level level, int seed) {
        Fit fit = measure(renderer, stack, context, light, overlay, level, seed);
        pose.m_85836_();
        try {
            pose.m_85841_((float) fit.scale, (float) fit.scale, (float) fit.scale);
            pose.m_85837_(-fit.x, -fit.y, -fit.z);
            renderer.m_269128_(stack, context, light, overlay, pose,
                    buffers, level, seed);
        } finally { pose.m_85849_(); }
    }

    /** Object-typed entry point for callers without compile-time access to these types; uses seed 0. */
    public static void renderObjects(Object renderer, Object stack, Object context,
                                     int light, int overlay, Object pose,
                                     Object buffers, Object level) {
        render((ItemRenderer) renderer, (ItemStack) stack,
                (ItemDisplayContext) context, light, overlay,
                (PoseStack) pose, (MultiBufferSource) buffers,
                (Level) level, 0);
    }

    /**
     * Expects the array in the order stack, context, light, overlay, pose, buffers, level, seed.
     * The boxed integers are unboxed, so a null among them throws.
     */
    public static Object reflectRender(Method ignored, Object object, Object[] arguments) throws InvocationTargetException {
        render((ItemRenderer) object, (ItemStack) arguments[0],
                (ItemDisplayContext) arguments[1], (Integer) arguments[2],
                (Integer) arguments[3], (PoseStack) arguments[4],
                (MultiBufferSource) arguments[5], (Level) arguments[6],
                (Integer) arguments[7]);
        return null;
    }

    public static double[] fittedY(Object renderer, Object stack,
                                   Object entity, int overlay) throws ReflectiveOperationException {
        // Reads a field declared directly on the renderer's own class. The superclass chain is not
        // searched.
        Field field = renderer.getClass().getDeclaredField("itemRenderer");
        field.setAccessible(true);
        // 15728880 is the packed full-bright light value
        Fit fit = measure((ItemRenderer) field.get(renderer),
                (ItemStack) stack, ItemDisplayContext.FIXED,
                15728880, overlay,
                ((FabricatorBlockEntity) entity).m_58904_(), 0);
        // Gives the item's vertical extent relative to its centre after scaling. Example: minY 0,
        // maxY 1, y 0.5 and scale 0.66 give {-0.33, 0.33}.
        return new double[] {
                (fit.minY - fit.y) * fit.scale,
                (fit.maxY - fit.y) * fit.scale
        };
    }

    private static Fit measure(ItemRenderer renderer, ItemStack stack,
                               ItemDisplayContext context, int light,
                               int overlay, Level level, int seed) {
        // A cache hit requires the same renderer, context and level objects by identity, an equal
        // seed, and stacks judged equal by m_41728_.
        for (Measured record : FRAME.get()) {
            if (record.renderer == renderer && record.context == context
                    && record.level == level && record.seed == seed
                    && ItemStack.m_41728_(record.stack, stack)) return record.fit;
        }
        Capture capture = new Capture();
        // The capture renders with a fresh pose and with its own buffer source in place of real
        // buffers, so nothing is drawn.
        renderer.m_269128_(stack, context, light, overlay, new PoseStack(),
                capture::buffer, level, seed);
        Fit fit = capture.fit();
        FRAME.get().add(new Measured(renderer, stack.m_41777_(), context,
                level, seed, fit));
        return fit;
    }

    public static long frameNanoTime() { return CLOCK.get(); }

    /**
     * Considers only the first item measured this frame.
     */
    public static boolean hasSurface() {
        return !FRAME.get().isEmpty()
                && FRAME.get().get(0).fit.mesh.valid();
    }

    /** Aims the given arm at the first measured item's surface, posed as in the world preview. */
    public static double[] surfaceTarget(Object fabricatorBlockEntity, int arm,
                                         float visualTick, double vertical)  {
        // Throws if nothing was measured this frame, so callers must check hasSurface first.
        Fit fit = FRAME.get().get(0).fit;
        double time = frameNanoTime() / 1_000_000_000.0;
        // The height bobs between 1.062 and 1.098 at 2.4 radians per second while the yaw turns at
        // 0.55 radians per second, both driven by the shared frame clock.
        float base = 1.08f + (float) Math.sin(time * 2.4) * 0.018f;
        float yaw = (float) (time * 0.55);
        WorldSurface surface = WORLD.get();
        // Because begin clears WORLD, the mesh is transformed once per frame and again only if a
        // different Fit shows up.
        if (surface == null || surface.fit != fit) {
            PoseStack pose = new PoseStack();
            // Moves to the block's horizontal centre, rotates by the yaw, lifts by base and scales
            // by OUTER_SCALE, then applies the resulting matrix to the fitted mesh.
            pose.m_85837_(0.5, 0.0, 0.5);
            pose.m_252781_(new org.joml.Quaternionf().rotationY(yaw));
            pose.m_85837_(0.0, base, 0.0);
            pose.m_85841_((float) OUTER_SCALE, (float) OUTER_SCALE, (float) OUTER_SCALE);
            FabricatorSurfaceMesh world = fit.mesh
                    .transformed(pose.m_85850_().m_252922_());
            surface = new WorldSurface(fit, world, base);
            WORLD.set(surface);
        }
        FabricatorSurfaceMesh mesh = surface.mesh;
        FabricatorSurfaceMesh.Point line = mesh.aim(arm,
                ((fit.minY - fit.y + Math.max(0.0, Math.min(1.0, vertical))
                        * (fit.maxY - fit.minY))) * fit.scale * OUTER_SCALE + base);
        double[] tip = FabricatorBlockEntity.laserTip(arm, visualTick);
        net.minecraft.resources.ResourceLocation item =
                net.minecraft.core.registries.BuiltInRegistries.f_257033_.m_7981_(
                        FRAME.get().get(0).stack.m_41720_());
        // The two teleporter item ids checked here use firstHitAtWorkfront; every other item uses
        // firstHit from the laser tip along the aim line.
        boolean portal = item != null && item.m_135827_().equals("arctanias_vault")
                && (item.m_135815_().equals("crude_teleporter")
                        || item.m_135815_().equals("teleporter"));
        FabricatorSurfaceMesh.Point hit = portal
                ? mesh.firstHitAtWorkfront(
                        new FabricatorSurfaceMesh.Point(tip[0], tip[1], tip[2]),
                        line)
                : mesh.firstHit(
                        new FabricatorSurfaceMesh.Point(tip[0], tip[1], tip[2]),
                        line);
        return new double[] {hit.x, hit.y, hit.z};
    }

    /**
     * Acts as the buffer source during measurement. It also receives every position forwarded by
     * its GeometryConsumers to build one bounding box across all render types.
     */
    private static final class Capture implements VertexConsumer {
        private double minX = Double.POSITIVE_INFINITY;
        private double minY = Double.POSITIVE_INFINITY;
        private double minZ = Double.POSITIVE_INFINITY;
        private double maxX = Double.NEGATIVE_INFINITY;
        private double maxY = Double.NEGATIVE_INFINITY;
        private double maxZ = Double.NEGATIVE_INFINITY;
        private final List<FabricatorSurfaceMesh.Point> vertices = new ArrayList<>();
        private final List<FabricatorSurfaceMesh.Quad> quads = new ArrayList<>();
        private final java.util.Map<Object, VertexConsumer>
                buffers = new java.util.IdentityHashMap<>();

        /**
         * Keyed by identity, so each distinct render type object gets its own consumer and
         * primitive assembly state.
         */
        VertexConsumer buffer(Object type) {
            return buffers.computeIfAbsent(type, key -> new GeometryConsumer(this, key));
        }

        /**
         * Non-finite positions are left out of the box, and alpha is ignored, so transparent
         * vertices still widen it.
         */
        public VertexConsumer m_5483_(double x, double y, double z) {
            if (Double.isFinite(x) && Double.isFinite(y) && Double.isFinite(z)) {
                minX = Math.min(minX, x); minY = Math.min(minY, y);
                minZ = Math.min(minZ, z); maxX = Math.max(maxX, x);
                maxY = Math.max(maxY, y); maxZ = Math.max(maxZ, z);
            }
            return this;
        }

        Fit fit() {
            // If no finite position arrived, the fit is identity: scale 1, centre at the origin
            // and a Y range of -0.5..0.5.
            if (!Double.isFinite(minX)) return new Fit(1.0, 0.0, 0.0, 0.0,
                    -0.5, 0.5, new FabricatorSurfaceMesh(quads, vertices));
            double cx = (minX + maxX) * 0.5;
            double cy = (minY + maxY) * 0.5;
            double cz = (minZ + maxZ) * 0.5;
            double horizontal = Math.hypot((maxX - minX) * 0.5, (maxZ - minZ) * 0.5);
            double height = maxY - minY;
            // Scale is the smallest of three limits and never enlarges the item. Example: X and Z
            // each spanning -0.5..0.5 give horizontal 0.7071 and a radius limit of about 0.66. A
            // height of 1 gives 1.55, so the scale is about 0.66.
            double scale = Math.min(1.0, Math.min(
                    horizontal > 0.0 ? RADIUS / horizontal : 1.0,
                    height > 0.0 ? HEIGHT / height : 1.0));
            return new Fit(scale, cx, cy, cz, minY, maxY,
                    new FabricatorSurfaceMesh(quads, vertices).fitted(cx, cy, cz, scale));
        }

        /**
         * The remaining calls ignore their input, because only positions matter for the box.
         */
        @Override public VertexConsumer m_6122_(int red, int green, int blue, int alpha) { return this; }
        @Override public VertexConsumer m_7421_(float u, float v) { return this; }
        public VertexConsumer m_7122_(int use, int normal) { return this; }
        public VertexConsumer m_7120_(int u, int v) { return this; }
        @Override public VertexConsumer m_5601_(float nx, float ny, float nz) { return this; }
        @Override public void m_5752_() {}
        public void m_7404_(int red, int green, int blue, int alpha) {}
        public void m_141991_() {}
    }

    /**
     * Builds primitives for one render type and keeps only those with at least one vertex of
     * non-zero alpha.
     */
    private static final class GeometryConsumer implements VertexConsumer {
        private final Capture owner;
        private final String mode;
        private final List<FabricatorSurfaceMesh.Point> pending = new ArrayList<>();
        private FabricatorSurfaceMesh.Point point;
        private int alpha = 255;
        private boolean visible;

        GeometryConsumer(Capture owner, Object type) {
            this.owner = owner;
            // The primitive mode comes from a VertexFormat.Mode, from the render type's
            // m_173186_(), or defaults to "QUADS" for any other key.
            this.mode = type instanceof VertexFormat.Mode m ? m.name()
                    : type instanceof RenderType r ? r.m_173186_().name() : "QUADS";
        }

        public VertexConsumer m_5483_(double x, double y, double z) {
            owner.m_5483_(x, y, z);
            point = new FabricatorSurfaceMesh.Point(x, y, z);
            return this;
        }

        /**
         * Only the last argument is kept, as alpha for the current vertex.
         */
        @Override public VertexConsumer m_6122_(int red, int green, int blue, int value) {
            alpha = value;
            return this;
        }

        @Override public VertexConsumer m_7421_(float u, float v) { return this; }
        public VertexConsumer m_7122_(int use, int normal) { return this; }
        public VertexConsumer m_7120_(int u, int v) { return this; }
        @Override public VertexConsumer m_5601_(float nx, float ny, float nz) { return this; }

        @Override public void m_5752_() {
            // A vertex with a missing or non-finite position is dropped and the per-vertex state
            // is reset, so it cannot leak into the next vertex.
            if (point == null || !Double.isFinite(point.x) || !Double.isFinite(point.y)
                    || !Double.isFinite(point.z)) {
                point = null; alpha = 255; return;
            }
            pending.add(point);
            // Only vertices with alpha above zero go into the mesh's vertex list, but one such
            // vertex marks its whole primitive visible.
            if (alpha > 0) { owner.vertices.add(point); visible = true; }
            if (mode.equals("QUADS") && pending.size() == 4) {
                if (visible) owner.quads.add(new FabricatorSurfaceMesh.Quad(
                        pending.toArray(new FabricatorSurfaceMesh.Point[0])));
                pending.clear(); visible = false;
            } else if (mode.startsWith("TRIANGLE") && pending.size() == 3) {
                // Triangles are stored as quads whose last point repeats the third.
                if (visible) owner.quads.add(new FabricatorSurfaceMesh.Quad(
                        new FabricatorSurfaceMesh.Point[] {pending.get(0), pending.get(1),
                                pending.get(2), pending.get(2)}));
                // A strip drops its oldest vertex and a fan drops its second, so each new vertex
                // forms the next triangle with those that remain.
                if (mode.equals("TRIANGLE_STRIP")) pending.remove(0);
                else if (mode.equals("TRIANGLE_FAN")) pending.remove(1);
                else pending.clear();
                visible = false;
            } else if (!mode.equals("QUADS") && !mode.startsWith("TRIANGLE")) {
                // Other modes, such as lines, add to the bounds and vertex list but never form a
                // quad.
                pending.clear();
            }
            point = null; alpha = 255;
        }

        public void m_7404_(int red, int green, int blue, int value) {
            alpha = value;
        }

        /**
         * Resets alpha to fully opaque.
         */
        public void m_141991_() { alpha = 255; }
    }
}
