/*
 * Scales the tornado mesh to the entity it surrounds. Given a marker position, it searches the
 * client level near that point for the living non-marker entity nearest by a weighted distance,
 * and turns that entity's box size into radius and height factors. Every game type is reached
 * through reflection via findMethod, readField and the other helpers. Any failure along the way
 * returns the default 0.60 by 1.80 size, which yields a scale of 1. Both public scale methods
 * rerun the full search on each call.
 */
package com.galtalin.arctanianarmor.client;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.function.Predicate;

public final class TornadoScaleCompat {
    private TornadoScaleCompat() {
    }

    public static double radiusScale(Object marker) {
        double[] dims = nearestTargetDims(marker);
        // Takes the larger of width / 0.60 and the square root of height / 1.80, clamped to
        // 0.85..3.50. A 1.4 by 1.4 box gives max(2.33, 0.88) = 2.33; a 0.6 by 3.0 box gives
        // max(1.0, 1.29) = 1.29.
        return clamp(Math.max(dims[0] / 0.60D, Math.sqrt(Math.max(dims[1], 0.01D) / 1.80D)), 0.85D, 3.50D);
    }

    public static double heightScale(Object marker) {
        double[] dims = nearestTargetDims(marker);
        // Height over 1.80, clamped to the same range: 3.0 gives 1.67, while 1.4 gives 0.78 and is
        // raised to 0.85.
        return clamp(dims[1] / 1.80D, 0.85D, 3.50D);
    }

    private static double[] nearestTargetDims(Object marker) {
        try {
            // The marker is read through its f_82479_, f_82480_ and f_82481_ fields, which the
            // renderer supplies by passing its position Vec3; a missing field reads as 0.
            double mx = readDoubleField(marker, "f_82479_", 0.0D);
            double my = readDoubleField(marker, "f_82480_", 0.0D);
            double mz = readDoubleField(marker, "f_82481_", 0.0D);

            Class<?> minecraftClass = Class.forName("net.minecraft.client.Minecraft");
            Object minecraft = minecraftClass.getMethod("m_91087_").invoke(null);
            Object level = readField(minecraft, "f_91073_");
            Object player = readField(minecraft, "f_91074_");
            if (level == null) return new double[]{0.60D, 1.80D};

            Class<?> aabbClass = Class.forName("net.minecraft.world.phys.AABB");
            // The query box spans 5 blocks each side horizontally, 3 below and 6 above the marker;
            // the predicate narrows it further.
            Object box = aabbClass.getConstructor(Double.TYPE, Double.TYPE, Double.TYPE, Double.TYPE, Double.TYPE, Double.TYPE)
                    .newInstance(mx - 5.0D, my - 3.0D, mz - 5.0D, mx + 5.0D, my + 6.0D, mz + 5.0D);
            Method getEntities = findMethod(level.getClass(), "m_6249_", 3);
            if (getEntities == null) return new double[]{0.60D, 1.80D};

            // Keeps living non-markers within a horizontal radius of 4 (dx² + dz² ≤ 16) and within
            // 4.5 blocks vertically; a check that throws just rejects that candidate.
            Predicate<Object> predicate = candidate -> {
                try {
                    if (candidate == null) return false;
                    if (TornadoMarkerCompat.isMarker(candidate)) return false;
                    if (!isAlive(candidate)) return false;
                    double[] pos = entityPos(candidate);
                    double dx = pos[0] - mx;
                    double dy = pos[1] - my;
                    double dz = pos[2] - mz;
                    return dx * dx + dz * dz <= 16.0D && Math.abs(dy) <= 4.5D;
                } catch (Throwable ignored) {
                    return false;
                }
            };

            Object result = getEntities.invoke(level, player, box, predicate);
            if (!(result instanceof List<?>) || ((List<?>) result).isEmpty()) return new double[]{0.60D, 1.80D};

            Object best = null;
            double bestScore = Double.MAX_VALUE;
            for (Object candidate : (List<?>) result) {
                if (candidate == null) continue;
                double[] pos = entityPos(candidate);
                double dx = pos[0] - mx;
                double dy = pos[1] - my;
                double dz = pos[2] - mz;
                // Vertical offset counts a quarter as much as horizontal: a candidate 3 above
                // scores 2.25 and beats one 2 to the side, which scores 4.
                double score = dx * dx + dz * dz + (dy * dy) * 0.25D;
                if (score < bestScore) {
                    bestScore = score;
                    best = candidate;
                }
            }

            if (best == null) return new double[]{0.60D, 1.80D};
            return entityDims(best);
        } catch (Throwable ignored) {
            return new double[]{0.60D, 1.80D};
        }
    }

    private static boolean isAlive(Object entity) {
        try {
            Method method = findMethod(entity.getClass(), "m_6084_", 0);
            if (method == null) return true;
            Object value = method.invoke(entity);
            // As in TornadoMarkerCompat, only a Boolean false means dead; a missing method or any
            // error counts as alive.
            return !(value instanceof Boolean) || (Boolean) value;
        } catch (Throwable ignored) {
            return true;
        }
    }

    private static double[] entityPos(Object entity) {
        try {
            Method method = findMethod(entity.getClass(), "m_20182_", 0);
            if (method != null) {
                Object vec = method.invoke(entity);
                return new double[]{
                        readDoubleField(vec, "f_82479_", 0.0D),
                        readDoubleField(vec, "f_82480_", 0.0D),
                        readDoubleField(vec, "f_82481_", 0.0D)
                };
            }
        } catch (Throwable ignored) {
        }
        // Reached when m_20182_ is missing or throws, so the candidate is scored as if it stood at
        // 0, 0, 0.
        return new double[]{0.0D, 0.0D, 0.0D};
    }

    private static double[] entityDims(Object entity) {
        try {
            Method method = findMethod(entity.getClass(), "m_20191_", 0);
            if (method != null) {
                double[] raw = sixAabbDoubles(method.invoke(entity));
                if (raw != null) {
                    // Treats slots 0–2 and 3–5 as the two box corners. abs tolerates swapped
                    // corners, and width takes the larger of the X and Z extents.
                    double width = Math.max(Math.abs(raw[3] - raw[0]), Math.abs(raw[5] - raw[2]));
                    double height = Math.abs(raw[4] - raw[1]);
                    // A box thinner than 0.01 on either axis is dropped in favour of the getters
                    // below.
                    if (width > 0.01D && height > 0.01D) return new double[]{width, height};
                }
            }
        } catch (Throwable ignored) {
        }

        // Fall back to the entity's width/height getters.
        double width = readNumberNoArg(entity, "m_20205_", 0.60D);
        double height = readNumberNoArg(entity, "m_20206_", 1.80D);
        // Both sizes are floored at 0.05, so the result is never zero or negative.
        return new double[]{Math.max(width, 0.05D), Math.max(height, 0.05D)};
    }

    private static double[] sixAabbDoubles(Object box) {
        try {
            if (box == null) return null;
            Field[] fields = box.getClass().getDeclaredFields();
            double[] out = new double[6];
            int count = 0;
            // Collects the first six double fields in the order getDeclaredFields returns them;
            // fewer than six gives null, so entityDims falls back.
            for (Field field : fields) {
                if (field.getType() != Double.TYPE || count >= 6) continue;
                field.setAccessible(true);
                out[count++] = field.getDouble(box);
            }
            return count == 6 ? out : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static Method findMethod(Class<?> owner, String name, int params) {
        // Returns the first method with the given name and parameter count, checking the class
        // before its superclasses, and makes it accessible for invoke.
        for (Class<?> current = owner; current != null; current = current.getSuperclass()) {
            try {
                for (Method method : current.getDeclaredMethods()) {
                    if (method.getName().equals(name) && method.getParameterCount() == params) {
                        method.setAccessible(true);
                        return method;
                    }
                }
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    private static Object readField(Object target, String name) {
        try {
            if (target == null) return null;
            for (Class<?> current = target.getClass(); current != null; current = current.getSuperclass()) {
                try {
                    // NoSuchFieldException moves the search to the superclass; any other failure
                    // ends it with null.
                    Field field = current.getDeclaredField(name);
                    field.setAccessible(true);
                    return field.get(target);
                } catch (NoSuchFieldException ignored) {
                }
            }
            return null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static double readDoubleField(Object target, String name, double fallback) {
        try {
            Object value = readField(target, name);
            return value instanceof Number ? ((Number) value).doubleValue() : fallback;
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    private static double readNumberNoArg(Object target, String name, double fallback) {
        try {
            Method method = findMethod(target.getClass(), name, 0);
            if (method == null) return fallback;
            Object value = method.invoke(target);
            return value instanceof Number ? ((Number) value).doubleValue() : fallback;
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }
}
