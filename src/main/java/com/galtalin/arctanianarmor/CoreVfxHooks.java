/*
 * Forwards entity, event and effect queries to RuntimeHooks, FreezeSupportHooks and
 * ColdLifeSupportHooks, and draws server-side particle effects through reflection.
 * spawnCoreAbsorptionHighlight keeps a per-entity charge timer in CHARGE_STATES and draws rings
 * whose red share grows with that charge. spawnRetributionSpikedPulse draws a sphere of red
 * particles and, at its final rank, clears the entity's charge so the next highlight starts from
 * zero. Every engine call goes through reflection that tries each given method name in turn, and
 * any failure is swallowed, so a missing method shows up as no particles rather than an exception.
 */
package com.galtalin.arctanianarmor;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class CoreVfxHooks {
    /**
     * Maps a level class to its particle-sending method. ConcurrentHashMap.computeIfAbsent stores
     * nothing when the lookup returns null, so a class without a match is searched again on every
     * call.
     */
    private static final ConcurrentMap<Class<?>, Method> SEND_PARTICLES_CACHE = new ConcurrentHashMap<>();

    /**
     * Keyed by entityKey. An entry is created or refreshed by the highlight and removed only by
     * the pulse at rank 7; a stale entry is replaced on its next access.
     */
    private static final ConcurrentMap<String, ChargeState> CHARGE_STATES = new ConcurrentHashMap<>();

    private CoreVfxHooks() {
    }

    /**
     * Mutable charge timer, changed only inside the compute lambda: startMs is when the charge
     * began and lastSeenMs is the latest highlight call.
     */
    private static final class ChargeState {
        long startMs;
        long lastSeenMs;

        ChargeState(long startMs) {
            this.startMs = startMs;
            this.lastSeenMs = startMs;
        }
    }

    /**
     * This and the other one-line public methods pass their arguments straight to a delegate, so
     * null or non-entity inputs behave however that delegate handles them.
     */
    public static Object eventEntity(Object event) {
        return RuntimeHooks.eventEntity(event);
    }

    public static boolean isClientSide(Object entity) {
        return RuntimeHooks.isClientSide(entity);
    }

    public static boolean isPlayer(Object entity) {
        return RuntimeHooks.isPlayer(entity);
    }

    public static boolean hasFullArctanianSet(Object player) {
        return RuntimeHooks.hasFullArctanianSet(player);
    }

    public static Object eventSource(Object event) {
        return RuntimeHooks.eventSource(event);
    }

    public static boolean isFireOrLavaDamageSource(Object source) {
        return RuntimeHooks.isFireOrLavaDamageSource(source);
    }

    public static boolean isOnFire(Object entity) {
        return RuntimeHooks.isOnFire(entity);
    }

    public static boolean isInLava(Object entity) {
        return RuntimeHooks.isInLava(entity);
    }

    public static void cancelEvent(Object event) {
        RuntimeHooks.cancelEvent(event);
    }

    public static void extinguish(Object entity) {
        RuntimeHooks.extinguish(entity);
    }

    public static void applyEffect(Object entity, String effectId, int duration, int amplifier, boolean ambient) {
        RuntimeHooks.applyEffect(entity, effectId, duration, amplifier, ambient);
    }

    public static UUID uuid(Object entity) {
        return RuntimeHooks.uuid(entity);
    }

    public static boolean isPlayerOrMobDamageSource(Object source) {
        return RuntimeHooks.isPlayerOrMobDamageSource(source);
    }

    public static boolean isFallDamageSource(Object source) {
        return RuntimeHooks.isFallDamageSource(source);
    }

    public static void setAbsorptionAtLeast(Object entity, float amount) {
        RuntimeHooks.setAbsorptionAtLeast(entity, amount);
    }

    public static void restoreAir(Object entity) {
        RuntimeHooks.restoreAir(entity);
    }

    /**
     * Despite its name, this only asks FreezeSupportHooks to refresh the freeze visual.
     */
    public static void reduceFreeze(Object entity) {
        FreezeSupportHooks.refreshFreezeVisual(entity);
    }

    public static int damageNearby(Object source, double radius, float damage, String damageType, double knockback) {
        return RuntimeHooks.damageNearby(source, radius, damage, damageType, knockback);
    }

    public static void removeAquaticLifeSupportEffects(Object player) {
        RuntimeHooks.removeAquaticLifeSupportEffects(player);
    }

    public static void removePassiveLifeSupportEffects(Object player) {
        RuntimeHooks.removePassiveLifeSupportEffects(player);
    }

    public static boolean isInWaterOrBubble(Object entity) {
        return RuntimeHooks.isInWaterOrBubble(entity);
    }

    // Intentionally does nothing.
    public static void spawnTechDome(Object source, Object particleType, double radius, int points, int rings) {
    }

    public static void applyPassiveLifeSupportEffects(Object player, int duration, boolean includeRegeneration) {
        RuntimeHooks.applyPassiveLifeSupportEffects(player, duration, includeRegeneration);
    }

    public static void applyAquaticLifeSupportEffects(Object player, int duration) {
        RuntimeHooks.applyAquaticLifeSupportEffects(player, duration);
    }

    /**
     * The answer comes from FreezeSupportHooks.isFreezingOrPowderSnow, not from RuntimeHooks.
     */
    public static boolean isFreezing(Object entity) {
        return FreezeSupportHooks.isFreezingOrPowderSnow(entity);
    }

    public static void actionbar(Object player, String message) {
        RuntimeHooks.actionbar(player, message);
    }

    public static float health(Object entity) {
        return RuntimeHooks.health(entity);
    }

    public static float maxHealth(Object entity) {
        return RuntimeHooks.maxHealth(entity);
    }

    public static float absorption(Object entity) {
        return RuntimeHooks.absorption(entity);
    }

    public static int damageNearbyMobsTrueSphere(Object source, double radius, float damage, String damageType, double knockback) {
        return RuntimeHooks.damageNearbyMobsTrueSphere(source, radius, damage, damageType, knockback);
    }

    /**
     * Draws only on the server for a live target, and both arguments must be non-null. The
     * particle density and the red share both follow how long this entity has been charging.
     */
    public static void spawnCoreAbsorptionHighlight(Object target, Object particleType) {
        if (target == null || particleType == null) return;
        Object level = invokeNoArg(target, "level", "m_9236_");
        if (level == null || levelIsClient(level)) return;
        if (!isAlive(target)) return;

        long now = System.currentTimeMillis();
        String key = entityKey(target);
        // A new timer starts if none exists, the last call was over 9000 ms ago, or the charge
        // began over 9000 ms ago. With calls every tick, the charge fills at 8000 ms, holds full
        // for about a second, then restarts at 9001 ms.
        ChargeState state = CHARGE_STATES.compute(key, (k, old) -> {
            if (old == null || now - old.lastSeenMs > 9000L || now - old.startMs > 9000L) return new ChargeState(now);
            old.lastSeenMs = now;
            return old;
        });
        // Elapsed time over 8000 ms, clamped to 0..1; for example, 4000 ms gives 0.5.
        float charge = clamp((float) (now - state.startMs) / 8000.0F, 0.0F, 1.0F);

        // Missing or unreadable registry entries fall back to the passed particle, so both colors
        // may end up the same.
        Object lifeBlue = particleFromRegistry("LIFE_LINE_BLUE");
        if (lifeBlue == null) lifeBlue = particleType;
        Object lifeRed = particleFromRegistry("LIFE_LINE_RED");
        if (lifeRed == null) lifeRed = particleType;

        double ex = coord(target, "getX", "m_20185_");
        double ey = coord(target, "getY", "m_20186_");
        double ez = coord(target, "getZ", "m_20189_");
        // The entity's yaw is in degrees, and the ring angles need radians.
        double yaw = Math.toRadians(yaw(target));
        // One full turn every 1600 ms; when now % 1600 is 400, spin is π/2.
        double spin = now % 1600L / 1600.0D * Math.PI * 2.0D;
        int dots = 96;
        // The number of dots drawn red; a charge of 0.5 gives 48 of 96.
        int lit = Math.max(0, Math.min(dots, Math.round(dots * charge)));
        double radius = 0.60D + charge * 0.16D;
        // Half the 2π/96 dot spacing, so each pair of rings below interleaves and doubles the
        // visible density.
        double step = Math.PI / (double) dots;

        // Three ring pairs at 0.88, 1.18 and 1.48 above the entity's Y. The middle pair turns the
        // opposite way at 0.75 speed, and the top pair turns at 1.2 speed.
        spawnChargeRing(level, lifeBlue, lifeRed, ex, ey + 0.88D, ez, radius * 0.92D, dots, lit, yaw + spin);
        spawnChargeRing(level, lifeBlue, lifeRed, ex, ey + 0.88D, ez, radius * 0.92D, dots, lit, yaw + spin + step);
        spawnChargeRing(level, lifeBlue, lifeRed, ex, ey + 1.18D, ez, radius, dots, lit, yaw - spin * 0.75D);
        spawnChargeRing(level, lifeBlue, lifeRed, ex, ey + 1.18D, ez, radius, dots, lit, yaw - spin * 0.75D + step);
        spawnChargeRing(level, lifeBlue, lifeRed, ex, ey + 1.48D, ez, radius * 0.84D, dots, lit, yaw + spin * 1.20D);
        spawnChargeRing(level, lifeBlue, lifeRed, ex, ey + 1.48D, ez, radius * 0.84D, dots, lit, yaw + spin * 1.20D + step);

        // From 18 points at charge 0 up to 36 at full charge. At 0.5 this gives 27 points, of
        // which the first Math.round(13.5) = 14 are red.
        int corePoints = 18 + Math.round(18.0F * charge);
        for (int i = 0; i < corePoints; i++) {
            double angle = spin + Math.PI * 2.0D * i / Math.max(1, corePoints);
            double bx = ex + Math.cos(angle) * (0.30D + 0.25D * charge);
            double bz = ez + Math.sin(angle) * (0.30D + 0.25D * charge);
            // i % 6 stacks the points on six levels, from 0.70 to 1.50 above Y.
            double by = ey + 0.70D + i % 6 * 0.16D;
            sendParticles(level, i < Math.round(corePoints * charge) ? lifeRed : lifeBlue, bx, by, bz, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    /**
     * Needs a non-null, live source on a server level. The particle is the registry red first,
     * then the red argument, then the blue one.
     */
    public static void spawnRetributionSpikedPulse(Object source, int ticksElapsed, double radius, Object bluePassiveType, Object redPassiveType) {
        if (source == null) return;
        Object level = invokeNoArg(source, "level", "m_9236_");
        if (level == null || levelIsClient(level)) return;
        if (!isAlive(source)) return;

        Object lifeRed = particleFromRegistry("LIFE_LINE_RED");
        // Falls back to the passed red type, then the blue one. With none, nothing is drawn.
        if (lifeRed == null) lifeRed = redPassiveType != null ? redPassiveType : bluePassiveType;
        if (lifeRed == null) return;

        double cx = coord(source, "getX", "m_20185_");
        double cy = coord(source, "getY", "m_20186_") + 1.05D;
        double cz = coord(source, "getZ", "m_20189_");
        // ticksElapsed is clamped to 1..7, and the radius grows linearly with it. For radius 4 at
        // tick 3, effectiveRadius is 4*3/7 ≈ 1.71, never below 0.35.
        int rank = Math.max(1, Math.min(7, ticksElapsed));
        double effectiveRadius = Math.max(0.35D, radius * (rank / 7.0D));
        // The pattern rotates once per second.
        double spin = System.currentTimeMillis() % 1000L / 1000.0D * Math.PI * 2.0D;
        int verticalRings = 11;
        int pointsPerRing = 96 + rank * 12;

        for (int ringIndex = 1; ringIndex <= verticalRings; ringIndex++) {
            // Ring k of 11 sits at latitude -π/2 + πk/12, so the poles are skipped and ring 6 lies
            // on the equator.
            double lat = -Math.PI / 2.0D + Math.PI * (ringIndex / (double) (verticalRings + 1));
            double y = cy + Math.sin(lat) * effectiveRadius;
            double band = Math.cos(lat) * effectiveRadius;
            // Fewer points where the band is small; the cosine factor is floored at 0.35 and the
            // count at 12. At rank 7 the equator gets 180 points.
            int count = Math.max(12, (int) Math.round(pointsPerRing * Math.max(0.35D, Math.cos(lat))));
            for (int i = 0; i < count; i++) {
                double angle = spin + Math.PI * 2.0D * i / count;
                double x = cx + Math.cos(angle) * band;
                double z = cz + Math.sin(angle) * band;
                sendParticles(level, lifeRed, x, y, z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            }
        }

        int meridians = 14;
        // At least 86 points per meridian, so the divisor pointsPerMeridian - 1 below is never
        // zero; each meridian runs pole to pole inclusive.
        int pointsPerMeridian = 78 + rank * 8;
        for (int m = 0; m < meridians; m++) {
            // Meridians drift at 0.35 times the ring spin, so the two layers visibly slide past
            // each other.
            double lon = spin * 0.35D + Math.PI * 2.0D * m / meridians;
            double sx = Math.cos(lon);
            double sz = Math.sin(lon);
            for (int i = 0; i < pointsPerMeridian; i++) {
                double lat = -Math.PI / 2.0D + Math.PI * (i / (double) (pointsPerMeridian - 1));
                double localRadius = Math.cos(lat) * effectiveRadius;
                double x = cx + sx * localRadius;
                double y = cy + Math.sin(lat) * effectiveRadius;
                double z = cz + sz * localRadius;
                sendParticles(level, lifeRed, x, y, z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            }
        }

        // Once rank reaches 7, the stored charge is dropped so the next highlight on this entity
        // starts from zero.
        if (rank >= 7) {
            CHARGE_STATES.remove(entityKey(source));
        }
    }
    /**
     * Places dots evenly around a horizontal circle, starting at the rotation angle. The first lit
     * dots use chargeParticle and the rest use baseParticle, so the red arc always begins at the
     * rotation angle.
     */
    private static void spawnChargeRing(Object level, Object baseParticle, Object chargeParticle, double x, double y, double z, double radius, int dots, int lit, double rotation) {
        for (int i = 0; i < dots; i++) {
            double angle = rotation + Math.PI * 2.0D * i / dots;
            double dx = x + Math.cos(angle) * radius;
            double dz = z + Math.sin(angle) * radius;
            sendParticles(level, i < lit ? chargeParticle : baseParticle, dx, y, dz, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    /**
     * Reads a public static field of ArctanianArmorMod by name and calls its no-arg get. Any
     * failure yields null, so the caller's fallback particle is used instead.
     */
    private static Object particleFromRegistry(String fieldName) {
        try {
            Object holder = Class.forName("com.galtalin.arctanianarmor.ArctanianArmorMod").getField(fieldName).get(null);
            return invokeNoArg(holder, "get");
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Prefers the entity's UUID string. Otherwise it uses class name plus identity hash, which
     * matches only the same object instance.
     */
    private static String entityKey(Object target) {
        try {
            UUID id = RuntimeHooks.uuid(target);
            if (id != null) return id.toString();
        } catch (Throwable ignored) {
        }
        return target.getClass().getName() + "@" + System.identityHashCode(target);
    }

    /**
     * Body yaw first, then head yaw, then 0.0 if neither returns a number.
     */
    private static double yaw(Object target) {
        Object yaw = invokeNoArg(target, "getYRot", "m_146908_");
        if (yaw instanceof Number) return ((Number) yaw).doubleValue();
        Object yawHead = invokeNoArg(target, "getYHeadRot", "m_146909_");
        if (yawHead instanceof Number) return ((Number) yawHead).doubleValue();
        return 0.0D;
    }

    /**
     * A missing method or a non-numeric result becomes 0.0, which places particles around the
     * world origin on that axis.
     */
    private static double coord(Object target, String mappedName, String srgName) {
        Object value = invokeNoArg(target, mappedName, srgName);
        return value instanceof Number ? ((Number) value).doubleValue() : 0.0D;
    }

    /**
     * Uses isAlive if available, then health above zero. If neither can be read, the target counts
     * as alive.
     */
    private static boolean isAlive(Object target) {
        Object alive = invokeNoArg(target, "isAlive", "m_6084_");
        if (alive instanceof Boolean) return ((Boolean) alive).booleanValue();
        Object hp = invokeNoArg(target, "getHealth", "m_21223_");
        if (hp instanceof Number) return ((Number) hp).floatValue() > 0.0F;
        return true;
    }

    /**
     * Tries the method first, then a field of either name up the class chain. If none can be read,
     * it returns false, so drawing proceeds as if on the server.
     */
    private static boolean levelIsClient(Object level) {
        Object v = invokeNoArg(level, "isClientSide", "m_5776_");
        if (v instanceof Boolean) return ((Boolean) v).booleanValue();
        for (Class<?> cur = level.getClass(); cur != null; cur = cur.getSuperclass()) {
            for (String name : new String[]{"isClientSide", "f_46443_"}) {
                try {
                    Field field = cur.getDeclaredField(name);
                    field.setAccessible(true);
                    Object out = field.get(level);
                    if (out instanceof Boolean) return ((Boolean) out).booleanValue();
                } catch (Throwable ignored) {
                }
            }
        }
        return false;
    }

    /**
     * The particle must be an instance of the method's first parameter type, boxed via wrap, or
     * the call is skipped instead of failing in invoke. All invocation errors are swallowed.
     */
    private static void sendParticles(Object level, Object particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        if (level == null || particle == null || count <= 0) return;
        try {
            Method method = SEND_PARTICLES_CACHE.computeIfAbsent(level.getClass(), CoreVfxHooks::findSendParticlesMethod);
            if (method == null) return;
            Class<?> expected = wrap(method.getParameterTypes()[0]);
            if (!expected.isInstance(particle)) return;
            method.invoke(level, particle, x, y, z, count, dx, dy, dz, speed);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Accepts the first public method, inherited ones included, whose name matches and whose nine
     * parameters are any type followed by three doubles, an int, and four doubles. Names are tried
     * in the order given.
     */
    private static Method findSendParticlesMethod(Class<?> levelClass) {
        for (String name : new String[]{"sendParticles", "m_8767_"}) {
            for (Method method : levelClass.getMethods()) {
                try {
                    if (!method.getName().equals(name) || method.getParameterCount() != 9) continue;
                    Class<?>[] types = method.getParameterTypes();
                    if (types[1] != double.class || types[2] != double.class || types[3] != double.class || types[4] != int.class || types[5] != double.class || types[6] != double.class || types[7] != double.class || types[8] != double.class) {
                        continue;
                    }
                    method.setAccessible(true);
                    return method;
                } catch (Throwable ignored) {
                }
            }
        }
        return null;
    }

    /**
     * For each name, it checks declared methods up the superclass chain, private ones included,
     * then public ones via getMethod. It returns the first successful result, so a method that
     * returns null looks the same as one that is missing, and a method that throws moves the
     * search on.
     */
    private static Object invokeNoArg(Object target, String... names) {
        if (target == null) return null;
        for (String name : names) {
            for (Class<?> cur = target.getClass(); cur != null; cur = cur.getSuperclass()) {
                try {
                    Method method = cur.getDeclaredMethod(name);
                    if (method.getParameterCount() != 0) continue;
                    method.setAccessible(true);
                    return method.invoke(target);
                } catch (Throwable ignored) {
                }
            }
            try {
                Method method = target.getClass().getMethod(name);
                if (method.getParameterCount() != 0) continue;
                method.setAccessible(true);
                return method.invoke(target);
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    /**
     * Class.isInstance is always false for primitive classes, so these are mapped to their box
     * types before the check in sendParticles.
     */
    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) return type;
        if (type == int.class) return Integer.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == long.class) return Long.class;
        if (type == boolean.class) return Boolean.class;
        if (type == byte.class) return Byte.class;
        if (type == short.class) return Short.class;
        if (type == char.class) return Character.class;
        if (type == void.class) return Void.class;
        return type;
    }

    /**
     * Expects min <= max; a NaN value passes through Math.min/max as NaN.
     */
    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Delegates to ColdLifeSupportHooks rather than RuntimeHooks.
     */
    public static boolean isColdLifeSupportActive(Object player) {
        return ColdLifeSupportHooks.isColdLifeSupportActive(player);
    }
}
