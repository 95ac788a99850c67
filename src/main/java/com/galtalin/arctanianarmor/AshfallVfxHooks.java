/*
 * Spawns particle effects around an entity using reflection only, trying a readable method name
 * and then an alternate one for each lookup. Both public methods read the entity's world through
 * invokeNoArg and stop when the world reports client side or the entity is not alive. They then
 * read coordinates with coord and pass positions to sendParticles. sendParticles finds a
 * nine-parameter particle method once per world class and caches it. Any reflective failure is
 * swallowed, so a failed call simply spawns nothing.
 */
package com.galtalin.arctanianarmor;

import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class AshfallVfxHooks {
    /**
     * Keyed by the runtime class of the world object. ConcurrentHashMap stores nothing when
     * computeIfAbsent's function returns null, so a class with no matching method is searched
     * again on every call.
     */
    private static final ConcurrentMap<Class<?>, Method> SEND_PARTICLES_CACHE = new ConcurrentHashMap<>();

    private AshfallVfxHooks() {
    }

    public static void spawnAshfallBootSmoke(Object livingEntity, Object particleOptions) {
        if (livingEntity == null || particleOptions == null) {
            return;
        }
        Object level = invokeNoArg(livingEntity, "level", "m_9236_");
        if (level == null || levelIsClient(level) || !isAlive(livingEntity)) {
            return;
        }
        double x = coord(livingEntity, "getX", "m_20185_");
        // Raised 0.035 above the entity's base height so the ring sits just over the ground.
        double y = coord(livingEntity, "getY", "m_20186_") + 0.035D;
        double z = coord(livingEntity, "getZ", "m_20189_");

        int dustCount = 32;
        for (int i = 0; i < dustCount; i++) {
            double angle = (Math.PI * 2.0D * i) / dustCount;
            // Radius cycles with i: i=0 gives 0.28, i=1 gives 0.46, i=4 gives 0.80, and i=9 gives
            // the largest value, 0.85, so the 32 points form an uneven ring rather than a circle.
            double radius = 0.28D + (i % 5) * 0.13D + (i % 2) * 0.05D;
            double cos = Math.cos(angle);
            double sin = Math.sin(angle);
            // One particle per ring point, drifting outward at 0.035 along its own angle and
            // rising by 0.012, 0.018 or 0.024 depending on i % 3.
            sendParticles(level, particleOptions,
                    x + cos * radius,
                    y,
                    z + sin * radius,
                    1,
                    cos * 0.035D,
                    0.012D + (i % 3) * 0.006D,
                    sin * 0.035D,
                    0.008D);
        }

        // After the ring, a burst of 12 particles at the centre with a 0.28 horizontal spread.
        sendParticles(level, particleOptions,
                x,
                y + 0.02D,
                z,
                12,
                0.28D,
                0.018D,
                0.28D,
                0.012D);
    }

    public static void spawnHammerAshfallCracks(Object entity) {
        if (entity == null) {
            return;
        }
        Object level = invokeNoArg(entity, "level", "m_9236_");
        if (level == null || levelIsClient(level) || !isAlive(entity)) {
            return;
        }
        // If the particle supplier throws or yields null, nothing is spawned.
        Object particle = null;
        try {
            particle = ArctanianArmorMod.HAMMER_ASHFALL_TRACE.get();
        } catch (Throwable ignored) {
        }
        if (particle == null) {
            return;
        }
        double x = coord(entity, "getX", "m_20185_");
        double y = coord(entity, "getY", "m_20186_") + 0.16D;
        double z = coord(entity, "getZ", "m_20189_");
        // The forward vector is (-sin, cos) of the rotation in radians: 0° gives (0, 1) and 90°
        // gives (-1, 0).
        double rad = Math.toRadians(coord(entity, "getYRot", "m_146908_"));
        double forwardX = -Math.sin(rad);
        double forwardZ = Math.cos(rad);

        // A single call places the trace 1.35 ahead of the entity along that forward vector, with
        // a count of 0 and all offsets and speed at zero.
        sendParticles(level, particle,
                x + forwardX * 1.35D,
                y,
                z + forwardZ * 1.35D,
                0,
                0.0D,
                0.0D,
                0.0D,
                0.0D);
    }

    /**
     * Returns true only when the value read is a Boolean true; a missing accessor and field both
     * yield false.
     */
    private static boolean levelIsClient(Object level) {
        try {
            Object value = invokeNoArg(level, "isClientSide", "m_5776_");
            return value instanceof Boolean && (Boolean) value;
        } catch (Throwable ignored) {
            // Fall back to the public field when the accessor cannot be used
            try {
                Object value = level.getClass().getField("isClientSide").get(level);
                return value instanceof Boolean && (Boolean) value;
            } catch (Throwable ignoredField) {
                return false;
            }
        }
    }

    /**
     * Only an explicit Boolean false counts as not alive; a missing method or a non-Boolean result
     * lets the effect proceed.
     */
    private static boolean isAlive(Object entity) {
        Object value = invokeNoArg(entity, "isAlive", "m_6084_");
        return !(value instanceof Boolean) || ((Boolean) value).booleanValue();
    }

    /**
     * A missing method or a non-numeric result gives 0.0, which places particles near the world
     * origin.
     */
    private static double coord(Object target, String name, String obfuscatedName) {
        Object value = invokeNoArg(target, name, obfuscatedName);
        return value instanceof Number ? ((Number) value).doubleValue() : 0.0D;
    }

    private static void sendParticles(Object level,
            Object particleOptions,
            double x,
            double y,
            double z,
            int count,
            double deltaX,
            double deltaY,
            double deltaZ,
            double speed) {
        try {
            Method method = SEND_PARTICLES_CACHE.computeIfAbsent(level.getClass(), AshfallVfxHooks::findSendParticlesMethod);
            if (method == null) {
                return;
            }
            method.setAccessible(true);
            method.invoke(level, particleOptions, x, y, z, count, deltaX, deltaY, deltaZ, speed);
        } catch (Throwable ignored) {
        }
    }

    /**
     * The first parameter, the particle options, may be any type, so only positions 1 to 8 are
     * checked: three doubles, an int count, then four doubles. The first match in getMethods order
     * wins.
     */
    private static Method findSendParticlesMethod(Class<?> cls) {
        for (Method method : cls.getMethods()) {
            if (!("sendParticles".equals(method.getName()) || "m_8767_".equals(method.getName()))) {
                continue;
            }
            if (method.getParameterCount() != 9) {
                continue;
            }
            Class<?>[] params = method.getParameterTypes();
            if (params[1] == double.class
                    && params[2] == double.class
                    && params[3] == double.class
                    && params[4] == int.class
                    && params[5] == double.class
                    && params[6] == double.class
                    && params[7] == double.class
                    && params[8] == double.class) {
                return method;
            }
        }
        return null;
    }

    /**
     * Names are tried in order, and the first public zero-argument method with that name is
     * invoked. If the invocation throws, the loop moves on to the next name; if nothing matches,
     * the result is null.
     */
    private static Object invokeNoArg(Object target, String... names) {
        if (target == null) {
            return null;
        }
        for (String name : names) {
            try {
                for (Method method : target.getClass().getMethods()) {
                    if (method.getName().equals(name) && method.getParameterCount() == 0) {
                        method.setAccessible(true);
                        return method.invoke(target);
                    }
                }
            } catch (Throwable ignored) {
            }
        }
        return null;
    }
}
