/*
 * Works out where a fabricator's laser beams land on the item being built. The public entry passes
 * the job to FabricatorPreviewFit.surfaceTarget. The private helpers resolve the block entity's
 * selected recipe result by reflection and render that stack through the client item renderer into
 * proxy buffers that record vertex positions. They group the recorded positions into quads and
 * cache the result per block entity and recipe index. A horizontal slice through those quads gives
 * candidate points, and one point is chosen per effect slot along the slice's longest spread, with
 * a fixed spread around the block centre as a fallback.
 */
package com.galtalin.vault.fabricator;

import com.galtalin.vault.fabricator.client.FabricatorPreviewFit;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class FabricatorBeamTargetFix {
    /**
     * Fallback height is BASE_Y + sourceY * SCALE in block-local units; for example, sourceY 0.5
     * gives 1.08 + 0.31 = 1.39, unless beamY finds a stored value.
     */
    private static final double SCALE = 0.62D;
    private static final double CENTER_X = 0.5D;
    private static final double CENTER_Z = 0.5D;
    private static final double BASE_Y = 1.08D;
    private static final double EPS = 1.0e-5D;

    private FabricatorBeamTargetFix() {
    }

    /**
     * The arguments are reordered for the delegate: the block entity comes first, then slot,
     * animation time and reveal.
     */
    public static double[] laserBuildTarget(int effectSlot, float animationSeconds, double reveal, Object fabricatorBlockEntity) {
        // FabricatorPreviewFit supplies the beam destination points.
        return FabricatorPreviewFit.surfaceTarget(fabricatorBlockEntity, effectSlot, animationSeconds, reveal);
    }

    /**
     * Places beam ends on a small fixed triangle around the block's centre column, one corner per
     * effect slot.
     */
    private static double[] fallback(int effectSlot, double sourceY, Object fabricatorBlockEntity) {
        double y = beamY(fabricatorBlockEntity, BASE_Y + sourceY * SCALE);
        // Clamps the slot to 1..3 and then makes it zero-based, so 0 or -5 map to the first offset
        // and 7 maps to the last.
        int slot = Math.max(1, Math.min(3, effectSlot)) - 1;
        double[][] centreSpread = {{-0.055D, -0.020D}, {0.055D, -0.020D}, {0.000D, 0.055D}};
        return new double[]{CENTER_X + centreSpread[slot][0], y, CENTER_Z + centreSpread[slot][1]};
    }

    /**
     * Weak keys let entries vanish once a block entity is no longer referenced; the synchronized
     * wrapper makes each get and put atomic, but not the lookup-then-store sequence in geometry.
     */
    private static final Map<Object, Cache> CACHE = Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Returns null when there is no level, the recipe index is negative, the recipe lookup finds
     * nothing or the result is null; exceptions from reflection propagate to the caller.
     */
    private static Geometry geometry(Object fabricatorBlockEntity) throws Exception {
        // The getter's result must be a Number, otherwise the cast throws.
        int recipe = ((Number) invoke(fabricatorBlockEntity, "getSelectedRecipe")).intValue();
        Object level = invoke(fabricatorBlockEntity, "m_58904_");
        if (level == null || recipe < 0) {
            return null;
        }

        Cache cached = CACHE.get(fabricatorBlockEntity);
        // A cached entry counts only for the same recipe index and a non-null geometry, so a null
        // measurement is stored but measured again on the next call.
        if (cached != null && cached.recipe == recipe && cached.geometry != null) {
            return cached.geometry;
        }

        Class<?> util = Class.forName("com.galtalin.vault.fabricator.FabricatorRecipeUtil");
        // The int is autoboxed, so compatible matches a byIndex parameter of either int or
        // Integer.
        Object holder = invokeStatic(util, "byIndex", level, recipe);
        if (holder == null) {
            return null;
        }
        Object stack = findField(holder.getClass(), "result").get(holder);
        if (stack == null) {
            return null;
        }

        Geometry geometry = measure(stack, level);
        CACHE.put(fabricatorBlockEntity, new Cache(recipe, geometry));
        return geometry;
    }

    /**
     * Renders the stack once in the FIXED display context with a fresh PoseStack into fake
     * buffers; every position the recording consumer recognises goes into one Geometry. Returns
     * null if no item renderer can be found.
     */
    private static Geometry measure(Object stack, Object level) throws Exception {
        Object itemRenderer = itemRenderer();
        if (itemRenderer == null) {
            return null;
        }
        Object poseStack = Class.forName("com.mojang.blaze3d.vertex.PoseStack").getConstructor().newInstance();
        Class<?> vertexConsumerClass = Class.forName("com.mojang.blaze3d.vertex.VertexConsumer");
        Class<?> bufferSourceClass = Class.forName("net.minecraft.client.renderer.MultiBufferSource");

        Geometry geometry = new Geometry();
        // For each call, the recording consumer first records any position, then runs default
        // interface bodies (which may call back into the proxy), returns the proxy for
        // builder-style chained calls, and returns zero or null otherwise.
        Object consumer = Proxy.newProxyInstance(vertexConsumerClass.getClassLoader(), new Class<?>[]{vertexConsumerClass},
                (proxy, method, args) -> {
                    double[] xyz = detectXYZ(method, args);
                    if (xyz != null) geometry.add(xyz[0], xyz[1], xyz[2]);
                    // Methods with no parameters arrive with null args, but invokeDefault is given
                    // an empty array here.
                    if (method.isDefault()) return InvocationHandler.invokeDefault(proxy, method, args == null ? new Object[0] : args);
                    if (method.getReturnType().getName().equals(vertexConsumerClass.getName())) return proxy;
                    return defaultValue(method.getReturnType());
                });
        Object bufferSource = Proxy.newProxyInstance(bufferSourceClass.getClassLoader(), new Class<?>[]{bufferSourceClass},
                (proxy, method, args) -> {
                    // Every request for a vertex consumer, whatever the render type, gets the same
                    // recording consumer, so all layers feed one Geometry.
                    if (method.getReturnType().getName().equals(vertexConsumerClass.getName())) return consumer;
                    if (method.isDefault()) return InvocationHandler.invokeDefault(proxy, method, args == null ? new Object[0] : args);
                    return defaultValue(method.getReturnType());
                });

        Object fixed = Class.forName("net.minecraft.world.item.ItemDisplayContext").getField("FIXED").get(null);
        // Selected only by name and an 8-parameter count; the first match found walking up from
        // the renderer's class is used.
        Method render = findMethodByNameAndCount(itemRenderer.getClass(), "m_269128_", 8);
        render.setAccessible(true);
        try {
            FabricatorPreviewFit.reflectRender(render, itemRenderer,
                    new Object[]{stack, fixed, 15728880, 0, poseStack, bufferSource, level, 0});
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof Exception ex) throw ex;
            if (cause instanceof Error err) throw err;
            throw e;
        }
        // Quads are built only after rendering ends, because grouping depends on the full vertex
        // order.
        geometry.finish();
        return geometry;
    }

    /**
     * Finds the client instance by trying the named static accessor first, then any static no-arg
     * method returning the client type. It then reads the item renderer from the first no-arg
     * method, or else the first field, whose type has the renderer's class name.
     */
    private static Object itemRenderer() throws Exception {
        Class<?> mc = Class.forName("net.minecraft.client.Minecraft");
        Object minecraft = null;
        try {
            Method method = findMethodByNameAndCount(mc, "m_91087_", 0);
            if (Modifier.isStatic(method.getModifiers())) {
                method.setAccessible(true);
                minecraft = method.invoke(null);
            }
        } catch (Throwable ignored) {
        }
        if (minecraft == null) {
            for (Method method : allMethods(mc)) {
                if (!Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 0 || method.getReturnType() != mc) {
                    continue;
                }
                method.setAccessible(true);
                // Unlike the first attempt, exceptions thrown by this scan are not swallowed.
                minecraft = method.invoke(null);
                if (minecraft != null) break;
            }
        }
        if (minecraft == null) {
            return null;
        }

        String itemRendererName = "net.minecraft.client.renderer.entity.ItemRenderer";
        for (Method method : allMethods(mc)) {
            if (method.getParameterCount() != 0 || !method.getReturnType().getName().equals(itemRendererName)) {
                continue;
            }
            method.setAccessible(true);
            Object value = method.invoke(minecraft);
            if (value != null) return value;
        }
        for (Field field : allFields(mc)) {
            if (!field.getType().getName().equals(itemRendererName)) {
                continue;
            }
            field.setAccessible(true);
            Object value = field.get(minecraft);
            if (value != null) return value;
        }
        return null;
    }

    /**
     * Recognises three call shapes: the named 14-argument method whose first three arguments are
     * numbers, any method taking three doubles, and a method taking a joml Matrix4f plus three
     * numbers. Any other shape, or any failure, yields null and records nothing.
     */
    private static double[] detectXYZ(Method method, Object[] args) {
        if (args == null) return null;
        try {
            String name = method.getName();
            Class<?>[] params = method.getParameterTypes();
            if (name.equals("m_5954_") && args.length == 14 && number(args[0]) && number(args[1]) && number(args[2])) {
                return new double[]{num(args[0]), num(args[1]), num(args[2])};
            }
            if (params.length == 3 && params[0] == double.class && params[1] == double.class && params[2] == double.class
                    && number(args[0]) && number(args[1]) && number(args[2])) {
                return new double[]{num(args[0]), num(args[1]), num(args[2])};
            }
            if (params.length >= 4 && args[0] != null && args[0].getClass().getName().equals("org.joml.Matrix4f")
                    && number(args[1]) && number(args[2]) && number(args[3])) {
                double x0 = num(args[1]), y0 = num(args[2]), z0 = num(args[3]);
                Object matrix = args[0];
                double m00 = matrix(matrix, "m00"), m01 = matrix(matrix, "m01"), m02 = matrix(matrix, "m02");
                double m10 = matrix(matrix, "m10"), m11 = matrix(matrix, "m11"), m12 = matrix(matrix, "m12");
                double m20 = matrix(matrix, "m20"), m21 = matrix(matrix, "m21"), m22 = matrix(matrix, "m22");
                double m30 = matrix(matrix, "m30"), m31 = matrix(matrix, "m31"), m32 = matrix(matrix, "m32");
                // Column-major transform with m30..m32 as translation; with no rotation and a
                // translation of (1, 2, 3), the input (0.5, 0, 0) becomes (1.5, 2, 3).
                double x = m00 * x0 + m10 * y0 + m20 * z0 + m30;
                double y = m01 * x0 + m11 * y0 + m21 * z0 + m31;
                double z = m02 * x0 + m12 * y0 + m22 * z0 + m32;
                return new double[]{x, y, z};
            }
            return null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * A missing accessor throws here, and detectXYZ's catch then drops the vertex.
     */
    private static double matrix(Object matrix, String name) throws Exception {
        Method method = findMethodByNameAndCount(matrix.getClass(), name, 0);
        method.setAccessible(true);
        return ((Number) method.invoke(matrix)).doubleValue();
    }

    /**
     * Returns null for null or empty input and the only point when there is one. Otherwise it
     * sorts points along the XZ direction of greatest spread and picks one at 16%, 50% or 84% of
     * the order.
     */
    private static Point choosePoint(List<Point> points, int slot) {
        if (points == null || points.isEmpty()) {
            return null;
        }
        if (points.size() == 1) {
            return points.get(0);
        }

        double mx = 0.0D;
        double mz = 0.0D;
        for (Point point : points) {
            mx += point.x;
            mz += point.z;
        }
        mx /= points.size();
        mz /= points.size();

        double sxx = 0.0D;
        double szz = 0.0D;
        double sxz = 0.0D;
        for (Point point : points) {
            double dx = point.x - mx;
            double dz = point.z - mz;
            sxx += dx * dx;
            szz += dz * dz;
            sxz += dx * dz;
        }

        // The angle comes from the principal axis of the 2x2 covariance: points spread only along
        // x give atan2(0, +) = 0 and u = (1, 0), while points spread only along z give atan2(0, -)
        // = pi, so angle pi/2 and u = (0, 1).
        double angle = 0.5D * Math.atan2(2.0D * sxz, sxx - szz);
        double ux = Math.cos(angle);
        double uz = Math.sin(angle);

        List<Point> ordered = new ArrayList<>(points);
        ordered.sort(Comparator.comparingDouble(point -> point.x * ux + point.z * uz));

        int clampedSlot = Math.max(1, Math.min(3, slot));
        double ratio = clampedSlot == 1 ? 0.16D : clampedSlot == 2 ? 0.50D : 0.84D;
        // With 11 points, the slots pick indices round(1.6) = 2, 5 and round(8.4) = 8; with 2
        // points they pick 0, 1 and 1, so slots 2 and 3 share a point.
        int index = (int) Math.round(ratio * (ordered.size() - 1));
        return ordered.get(Math.max(0, Math.min(ordered.size() - 1, index)));
    }

    /**
     * Holds the recipe index a measurement was made for; geometry may be null.
     */
    private static final class Cache {
        final int recipe;
        final Geometry geometry;

        Cache(int recipe, Geometry geometry) {
            this.recipe = recipe;
            this.geometry = geometry;
        }
    }

    /**
     * Vertices keep capture order, and each consecutive four of them form one quad. minY and maxY
     * start at opposite infinities, so valid stays false until a vertex is added.
     */
    private static final class Geometry {
        final List<Point> vertices = new ArrayList<>();
        final List<Quad> quads = new ArrayList<>();
        double minY = Double.POSITIVE_INFINITY;
        double maxY = Double.NEGATIVE_INFINITY;
        Point last;

        void add(double x, double y, double z) {
            // Non-finite coordinates are ignored so they cannot corrupt the Y range.
            if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)) {
                return;
            }

            Point point = new Point(x, y, z);
            // Only a repeat of the immediately previous vertex (squared distance below 1e-14) is
            // skipped; equal points further apart in the sequence are kept.
            if (last != null && last.dist2(point) < 1.0e-14D) {
                return;
            }

            vertices.add(point);
            last = point;
            minY = Math.min(minY, y);
            maxY = Math.max(maxY, y);
        }

        void finish() {
            // A trailing partial group is dropped: 10 vertices give limit 8, so two quads.
            int limit = vertices.size() - (vertices.size() % 4);
            for (int i = 0; i + 3 < limit; i += 4) {
                quads.add(new Quad(vertices.get(i), vertices.get(i + 1), vertices.get(i + 2), vertices.get(i + 3)));
            }
            // The filter receives the whole Geometry after every quad exists.
            FabricatorVisibleSurfaceFilter.filter(this);
        }

        /**
         * Needs at least one quad and a finite, non-inverted Y range.
         */
        boolean valid() {
            return !quads.isEmpty() && Double.isFinite(minY) && Double.isFinite(maxY) && maxY >= minY;
        }

        /**
         * Merges the intersection points of every quad at height y, then removes near-duplicates
         * shared by neighbouring quads.
         */
        Slice slice(double y) {
            List<Point> points = new ArrayList<>();
            for (Quad quad : quads) {
                quad.intersections(y, points);
            }
            dedupe(points);
            return new Slice(points);
        }
    }

    private static final class Slice {
        final List<Point> points;

        Slice(List<Point> points) {
            this.points = points;
        }
    }

    private static final class Quad {
        final Point[] p;

        Quad(Point a, Point b, Point c, Point d) {
            p = new Point[]{a, b, c, d};
        }

        /**
         * Uses a 2.5e-5 tolerance band around y. A quad lying flat in that band contributes its
         * four corners plus both diagonal midpoints. Otherwise corners inside the band and strict
         * edge crossings are collected, and the resulting segment is sampled at five evenly spaced
         * points.
         */
        void intersections(double y, List<Point> output) {
            List<Point> local = new ArrayList<>(6);

            boolean all = true;
            for (Point point : p) {
                if (Math.abs(point.y - y) > 2.5e-5D) {
                    all = false;
                    break;
                }
            }
            if (all) {
                for (Point point : p) {
                    local.add(new Point(point.x, y, point.z));
                }
                local.add(mid(p[0], p[2], y));
                local.add(mid(p[1], p[3], y));
                output.addAll(local);
                return;
            }

            for (int i = 0; i < 4; i++) {
                Point a = p[i];
                // The & 3 wraps the last corner back to the first, closing the outline.
                Point b = p[(i + 1) & 3];
                double da = a.y - y;
                double db = b.y - y;
                if (Math.abs(da) <= 2.5e-5D) {
                    local.add(new Point(a.x, y, a.z));
                }
                // Edges with an endpoint inside the band are not interpolated; that corner was
                // already added above. For a.y = 0, b.y = 1 and y = 0.25, t = 0.25.
                if ((da < -2.5e-5D && db > 2.5e-5D) || (da > 2.5e-5D && db < -2.5e-5D)) {
                    double t = (y - a.y) / (b.y - a.y);
                    local.add(new Point(a.x + (b.x - a.x) * t, y, a.z + (b.z - a.z) * t));
                }
            }

            dedupe(local);
            if (local.size() == 1) {
                output.add(local.get(0));
            } else if (local.size() >= 2) {
                // The span runs from the first point to whichever point lies farthest from it, and
                // samples between 10% and 90% keep off the exact ends.
                Point a = local.get(0);
                Point b = farthest(a, local);
                output.add(lerp(a, b, 0.10D, y));
                output.add(lerp(a, b, 0.30D, y));
                output.add(lerp(a, b, 0.50D, y));
                output.add(lerp(a, b, 0.70D, y));
                output.add(lerp(a, b, 0.90D, y));
            }
        }
    }

    private static final class Point {
        final double x;
        final double y;
        final double z;

        Point(double x, double y, double z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        double dist2(Point other) {
            double dx = x - other.x;
            double dy = y - other.y;
            double dz = z - other.z;
            return dx * dx + dy * dy + dz * dz;
        }
    }

    /**
     * Distance starts at -1, so the first point always replaces a; on ties the earlier point wins.
     */
    private static Point farthest(Point a, List<Point> points) {
        Point best = a;
        double distance = -1.0D;
        for (Point point : points) {
            double current = a.dist2(point);
            if (current > distance) {
                distance = current;
                best = point;
            }
        }
        return best;
    }

    private static Point mid(Point a, Point b, double y) {
        return new Point((a.x + b.x) * 0.5D, y, (a.z + b.z) * 0.5D);
    }

    private static Point lerp(Point a, Point b, double t, double y) {
        return new Point(a.x + (b.x - a.x) * t, y, a.z + (b.z - a.z) * t);
    }

    /**
     * Iterates backwards so removals do not shift the indices still to visit. A point is removed
     * when it lies within 1e-5 (squared distance 1e-10) of any earlier point, so the first
     * occurrence survives.
     */
    private static void dedupe(List<Point> points) {
        for (int i = points.size() - 1; i >= 0; i--) {
            Point point = points.get(i);
            for (int j = 0; j < i; j++) {
                if (point.dist2(points.get(j)) < 1.0e-10D) {
                    points.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Reads the static BEAM_Y map of FabricatorHologramFix and uses this entity's Number entry; a
     * missing class, field or entry, or a value of another type, returns the fallback.
     */
    private static double beamY(Object fabricatorBlockEntity, double fallback) {
        try {
            Field field = findField(Class.forName("com.galtalin.vault.fabricator.FabricatorHologramFix"), "BEAM_Y");
            Object object = field.get(null);
            if (!(object instanceof Map<?, ?> map)) {
                return fallback;
            }
            Object value = map.get(fabricatorBlockEntity);
            if (!(value instanceof Number number)) {
                return fallback;
            }
            return number.doubleValue();
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    /**
     * Dispatches on the runtime class and unwraps exceptions thrown by the target.
     */
    private static Object invoke(Object target, String name, Object... args) throws Exception {
        Method method = findCompatibleMethod(target.getClass(), name, args);
        method.setAccessible(true);
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw unwrap(e);
        }
    }

    private static Object invokeStatic(Class<?> type, String name, Object... args) throws Exception {
        Method method = findCompatibleMethod(type, name, args);
        method.setAccessible(true);
        try {
            return method.invoke(null, args);
        } catch (InvocationTargetException e) {
            throw unwrap(e);
        }
    }

    /**
     * Searches the class and its superclasses only, not interfaces, and returns the first declared
     * method whose name, arity and argument types match.
     */
    private static Method findCompatibleMethod(Class<?> type, String name, Object[] args) throws NoSuchMethodException {
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            for (Method method : current.getDeclaredMethods()) {
                if (!method.getName().equals(name) || method.getParameterCount() != args.length) {
                    continue;
                }
                Class<?>[] params = method.getParameterTypes();
                boolean ok = true;
                for (int i = 0; i < params.length; i++) {
                    if (!compatible(params[i], args[i])) {
                        ok = false;
                        break;
                    }
                }
                if (ok) {
                    return method;
                }
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + name);
    }

    /**
     * Parameter types are ignored, so overloads with the same arity are indistinguishable.
     */
    private static Method findMethodByNameAndCount(Class<?> type, String name, int paramCount) throws NoSuchMethodException {
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            for (Method method : current.getDeclaredMethods()) {
                if (!method.getName().equals(name) || method.getParameterCount() != paramCount) {
                    continue;
                }
                return method;
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + name + "/" + paramCount);
    }

    private static List<Method> allMethods(Class<?> type) {
        List<Method> out = new ArrayList<>();
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            Collections.addAll(out, current.getDeclaredMethods());
        }
        return out;
    }

    private static List<Field> allFields(Class<?> type) {
        List<Field> out = new ArrayList<>();
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            Collections.addAll(out, current.getDeclaredFields());
        }
        return out;
    }

    /**
     * The most-derived declaration wins, and it is made accessible before it is returned.
     */
    private static Field findField(Class<?> type, String name) throws NoSuchFieldException {
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            try {
                Field field = current.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(type.getName() + "." + name);
    }

    /**
     * Null fits any reference type. Primitives need the exact wrapper type, so an Integer does not
     * match a long parameter.
     */
    private static boolean compatible(Class<?> type, Object value) {
        if (value == null) {
            return !type.isPrimitive();
        }
        if (!type.isPrimitive()) {
            return type.isAssignableFrom(value.getClass());
        }
        if (type == int.class) return value instanceof Integer;
        if (type == float.class) return value instanceof Float;
        if (type == double.class) return value instanceof Double;
        if (type == boolean.class) return value instanceof Boolean;
        if (type == long.class) return value instanceof Long;
        if (type == short.class) return value instanceof Short;
        if (type == byte.class) return value instanceof Byte;
        if (type == char.class) return value instanceof Character;
        return false;
    }

    /**
     * Causes that are not Exceptions, such as Errors, are wrapped in a new Exception.
     */
    private static Exception unwrap(InvocationTargetException e) {
        Throwable cause = e.getCause();
        if (cause instanceof Exception ex) return ex;
        return new Exception(cause);
    }

    private static boolean number(Object value) {
        return value instanceof Number;
    }

    /**
     * Callers check number first; a non-Number throws ClassCastException.
     */
    private static double num(Object value) {
        return ((Number) value).doubleValue();
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Proxy handlers must return a value of the right type for primitive returns, because
     * returning null for one makes the proxy throw NullPointerException.
     */
    private static Object defaultValue(Class<?> type) {
        if (!type.isPrimitive()) return null;
        if (type == boolean.class) return false;
        if (type == char.class) return '\0';
        if (type == byte.class) return (byte) 0;
        if (type == short.class) return (short) 0;
        if (type == int.class) return 0;
        if (type == long.class) return 0L;
        if (type == float.class) return 0.0F;
        if (type == double.class) return 0.0D;
        return null;
    }
}
