/*
 * Removes the quads of a thin, plate-like mesh that are nearly flat along its thinnest axis,
 * keeping only those that rise noticeably along it, and then resets the mesh's minY and maxY to
 * the Y range of the kept quads. The mesh, its quads and its points are all read and written
 * through reflected fields found by name. The mesh is checked for flatness from the vertex list,
 * each quad's point array is measured along the thin axis, and the mesh is changed only once every
 * threshold has passed.
 */
package com.galtalin.vault.fabricator;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Reduces a flat mesh to the quads that span a meaningful distance along its
 * thinnest axis, then updates the mesh's vertical bounds to those quads.
 * The mesh is accessed reflectively; any failure leaves it untouched.
 */
public final class FabricatorVisibleSurfaceFilter {
    private FabricatorVisibleSurfaceFilter() {}

    public static void filter(Object mesh) {
        if (mesh == null) return;
        try {
            Class<?> type = mesh.getClass();
            Field verticesField = field(type, "vertices");
            Field quadsField = field(type, "quads");
            Field minYField = field(type, "minY");
            Field maxYField = field(type, "maxY");
            @SuppressWarnings("unchecked") List<Object> vertices =
                    (List<Object>) verticesField.get(mesh);
            @SuppressWarnings("unchecked") List<Object> quads =
                    (List<Object>) quadsField.get(mesh);
            // Meshes with fewer than 4 vertices or 2 quads are left as they are.
            if (vertices == null || quads == null || vertices.size() < 4
                    || quads.size() < 2) return;

            // Coordinate fields are resolved from the first vertex's class and then reused for the
            // quads' points, so both must expose x, y and z. A null first vertex throws here, and
            // the catch block absorbs it.
            PointAccess access = new PointAccess(vertices.get(0).getClass());
            double[] bounds = bounds(vertices, access);
            double sx = bounds[1] - bounds[0];
            double sy = bounds[3] - bounds[2];
            double sz = bounds[5] - bounds[4];
            double largest = Math.max(sx, Math.max(sy, sz));
            // Written as a negated comparison so that a NaN extent also returns.
            if (!(largest > 1.0E-7)) return;
            int axis = 0;
            double thickness = sx;
            // Picks the thinnest axis, and a tie keeps the earlier axis. Example: extents 2, 0.1
            // and 2 give axis 1 with thickness 0.1. The ratio 0.05 is under 0.22, so filtering
            // goes on; a ratio above 0.22 means the mesh is not flat enough.
            if (sy < thickness) { axis = 1; thickness = sy; }
            if (sz < thickness) { axis = 2; thickness = sz; }
            if (thickness / largest > 0.22) return;

            Field pointsField = null;
            List<Object> proposed = new ArrayList<>();
            // With thickness 0.1 this is 0.02, so a quad whose points span 0.05 along the thin
            // axis is kept and one spanning 0.01 is dropped.
            double minArea = Math.max(1.0E-7, thickness * 0.20);
            for (Object quad : quads) {
                if (quad == null) continue;
                // Resolved once, from the first non-null quad, and reused for every later quad.
                if (pointsField == null) pointsField = field(quad.getClass(), "p");
                Object raw = pointsField.get(quad);
                if (raw == null || Array.getLength(raw) < 3) continue;
                double lo = Double.POSITIVE_INFINITY;
                double hi = Double.NEGATIVE_INFINITY;
                for (int i = 0; i < Array.getLength(raw); i++) {
                    Object point = Array.get(raw, i);
                    if (point == null) continue;
                    double value = access.axis(point, axis);
                    lo = Math.min(lo, value);
                    hi = Math.max(hi, value);
                }
                // A quad whose points are all null leaves lo and hi infinite and is skipped.
                if (Double.isFinite(lo) && Double.isFinite(hi)
                        && hi - lo > minArea) proposed.add(quad);
            }
            if (proposed.size() < 4) return;

            // The new vertical bounds always come from Y, even when the thin axis is X or Z.
            double surfaceLo = Double.POSITIVE_INFINITY;
            double surfaceHi = Double.NEGATIVE_INFINITY;
            for (Object quad : proposed) {
                Object raw = pointsField.get(quad);
                for (int i = 0; i < Array.getLength(raw); i++) {
                    Object point = Array.get(raw, i);
                    if (point == null) continue;
                    double value = access.y(point);
                    surfaceLo = Math.min(surfaceLo, value);
                    surfaceHi = Math.max(surfaceHi, value);
                }
            }
            if (!Double.isFinite(surfaceLo) || !Double.isFinite(surfaceHi)
                    || surfaceHi < surfaceLo) return;
            // The kept quads must still cover at least 8% of the full Y extent. For example, with
            // sy 0.1 they need a Y span of 0.008.
            if (surfaceHi - surfaceLo < Math.max(1.0E-5, sy * 0.08)) return;
            // Replaces the contents of the mesh's own list object rather than assigning a new
            // list.
            quads.clear();
            quads.addAll(proposed);
            minYField.setDouble(mesh, surfaceLo);
            maxYField.setDouble(mesh, surfaceHi);
        } catch (Throwable ignored) {}
    }

    /**
     * Returns the box as {minX, maxX, minY, maxY, minZ, maxZ}. Null points are skipped, and if
     * every point is null the result holds infinities.
     */
    private static double[] bounds(List<Object> raw, PointAccess access) throws Exception {
        double lx = Double.POSITIVE_INFINITY, ux = Double.NEGATIVE_INFINITY;
        double ly = lx, uy = ux, lz = lx, uz = ux;
        for (Object point : raw) {
            if (point == null) continue;
            double x = access.x(point), y = access.y(point), z = access.z(point);
            lx = Math.min(lx, x); ux = Math.max(ux, x);
            ly = Math.min(ly, y); uy = Math.max(uy, y);
            lz = Math.min(lz, z); uz = Math.max(uz, z);
        }
        return new double[]{lx, ux, ly, uy, lz, uz};
    }

    /**
     * Walks up the superclass chain, so a field declared on a subclass hides one of the same name
     * higher up.
     */
    private static Field field(Class<?> type, String name) throws Exception {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field out = c.getDeclaredField(name);
                out.setAccessible(true);
                return out;
            } catch (NoSuchFieldException ignored) {}
        }
        throw new NoSuchFieldException(name);
    }

    private static final class PointAccess {
        final Field x, y, z;

        PointAccess(Class<?> type) throws Exception {
            x = field(type, "x");
            y = field(type, "y");
            z = field(type, "z");
        }

        double x(Object point) throws Exception { return x.getDouble(point); }
        double y(Object point) throws Exception { return y.getDouble(point); }
        double z(Object point) throws Exception { return z.getDouble(point); }
        double axis(Object point, int axis) throws Exception {
            // Index 0 is X and 1 is Y; any other value reads Z.
            return axis == 0 ? x(point) : axis == 1 ? y(point) : z(point);
        }
    }
}
