/*
 * Watches the Scanner entity-mode state on the client and prints it to standard output, reading
 * other classes' static fields only through reflection and never writing to them. At the END phase
 * of each client tick it logs the sizes of the bridge's pending list, the bridge's highlights map
 * and the runtime's ACTIVE map whenever any of them changes. It logs each new pulse once, together
 * with a geometric count of the living entities inside that pulse's cone. Callers report outline
 * and team-colour checks through two counters, which are printed and zeroed every 20 ticks. When
 * entity mode is off, all counters and the pulse memory are reset, and any failure becomes a
 * logged line instead of an exception.
 */
package com.galtalin.vault.client.effect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registered on the Forge bus for the client side only, so onClientTick receives tick events
 * without any explicit registration.
 */
@Mod.EventBusSubscriber(modid = "arctanias_vault", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ScannerEntityHighlightDiagnostics {
    private ScannerEntityHighlightDiagnostics() {
    }

    /**
     * Prefix on every printed line, so this output can be filtered out of the console.
     */
    private static final String TAG = "[GaltalinScannerEntityDebug] ";

    /**
     * Counts END-phase ticks and is never reset, so the 20-tick summary cadence carries on across
     * mode toggles.
     */
    private static long ticks;
    /**
     * Outline check counts for the current window; zeroed after each 20-tick summary and on every
     * tick while entity mode is off.
     */
    private static int outlineChecks;
    private static int outlineForced;
    /**
     * Team-colour counterparts of the outline counters, zeroed at the same points.
     */
    private static int teamChecks;
    private static int teamForced;
    /**
     * Last logged sizes; -1 makes the first ON tick log state, unless a size also comes back as -1
     * because its field is not a Collection or Map.
     */
    private static int lastPending = -1;
    private static int lastBridgeHighlights = -1;
    private static int lastRuntimeActive = -1;
    /**
     * Tracks which mode message was printed last, so each ON or OFF transition is announced once.
     */
    private static boolean announcedMode;

    /**
     * Keyed by identity, so pulses that compare equal are still logged separately. It is cleared
     * by resetCounters, and pulses no longer in the source list are dropped on each inspection.
     */
    private static final IdentityHashMap<Object, Boolean> SEEN_PULSES = new IdentityHashMap<>();

    /**
     * Costs only two increments and no reflection, so it can be called as often as checks happen.
     */
    public static void outlineCheck(Object entity, boolean forced) {
        outlineChecks++;
        if (forced) outlineForced++;
    }

    public static void teamColorCheck(Object entity, boolean forced) {
        teamChecks++;
        if (forced) teamForced++;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Ticks fire in both START and END phases; handling END only means each tick is counted
        // once.
        if (event.phase != TickEvent.Phase.END) return;

        ticks++;

        try {
            // Looked up by name on every tick; if the class or field is missing, the catch below
            // logs an error on every tick.
            Class<?> bridge = Class.forName("com.galtalin.vault.client.effect.ScannerEntityModeBridge");
            boolean enabled = getStaticBoolean(bridge, "entityMode");

            // While off, the counters are reset on every tick, so nothing carries over into the
            // next ON period.
            if (!enabled) {
                if (announcedMode) {
                    log("Entity mode OFF; diagnostics counters reset.");
                    announcedMode = false;
                }
                resetCounters();
                return;
            }

            if (!announcedMode) {
                log("Entity mode ON. Diagnostic observer active; Scanner behavior is unchanged.");
                announcedMode = true;
            }

            int pending = collectionSize(getStatic(bridge, "pending"));
            int bridgeHighlights = mapSize(getStatic(bridge, "highlights"));
            int runtimeActive = runtimeActiveSize();

            // Logs only on a change, which keeps a steady state from flooding the console.
            if (pending != lastPending || bridgeHighlights != lastBridgeHighlights || runtimeActive != lastRuntimeActive) {
                log("state pending=" + pending + " bridgeHighlights=" + bridgeHighlights + " runtimeActive=" + runtimeActive);
                lastPending = pending;
                lastBridgeHighlights = bridgeHighlights;
                lastRuntimeActive = runtimeActive;
            }

            // Passes the sizes just read, so each pulse line shows the bridge and runtime state at
            // the moment the pulse was first seen.
            inspectNewPulses(pending, bridgeHighlights, runtimeActive);

            if (ticks % 20L == 0L) {
                log("renderHooks outlineChecks=" + outlineChecks
                        + " outlineForced=" + outlineForced
                        + " teamColorChecks=" + teamChecks
                        + " teamColorForced=" + teamForced
                        + " | state pending=" + pending
                        + " bridgeHighlights=" + bridgeHighlights
                        + " runtimeActive=" + runtimeActive);
                // Zeroed after printing, so each summary covers at most the last 20 ticks.
                outlineChecks = 0;
                outlineForced = 0;
                teamChecks = 0;
                teamForced = 0;
            }
        } catch (Throwable t) {
            log("DIAGNOSTIC OBSERVER ERROR: " + t.getClass().getName() + ": " + t.getMessage());
        }
    }

    private static void inspectNewPulses(int pending, int bridgeHighlights, int runtimeActive) {
        try {
            Class<?> events = Class.forName("com.galtalin.vault.client.effect.ScannerDirectionalSonarClientEvents");
            Object value = getStatic(events, "PULSES");
            // A null or non-Collection value returns early, before SEEN_PULSES is pruned.
            if (!(value instanceof Collection<?> pulses)) return;

            for (Object pulse : pulses) {
                // Null entries and already-seen identities are skipped, so each pulse object is
                // logged once while it stays in the list.
                if (pulse == null || SEEN_PULSES.containsKey(pulse)) continue;
                SEEN_PULSES.put(pulse, Boolean.TRUE);

                int[] results = computeExpectedHits(pulse);
                log("newRedPulse livingCandidates=" + results[0]
                        + " geometricHits=" + results[1]
                        + " bridgePendingNow=" + pending
                        + " bridgeHighlightsNow=" + bridgeHighlights
                        + " runtimeActiveNow=" + runtimeActive);
            }

            // An identity map is used here so that retainAll keeps entries by reference rather
            // than by equals, matching SEEN_PULSES and letting the set shrink as pulses leave the
            // list.
            IdentityHashMap<Object, Boolean> live = new IdentityHashMap<>();
            for (Object pulse : pulses) live.put(pulse, Boolean.TRUE);
            SEEN_PULSES.keySet().retainAll(live.keySet());
        } catch (Throwable t) {
            log("PULSE OBSERVER ERROR: " + t.getClass().getName() + ": " + t.getMessage());
        }
    }

    // Returns {living candidates, entities inside the pulse cone}.
    private static int[] computeExpectedHits(Object pulse) throws Exception {
        // Origin o and direction d are read from the pulse; along below is the projection of the
        // offset onto d and is a distance only if d has unit length.
        double ox = getDouble(pulse, "ox");
        double oy = getDouble(pulse, "oy");
        double oz = getDouble(pulse, "oz");
        double dx = getDouble(pulse, "dx");
        double dy = getDouble(pulse, "dy");
        double dz = getDouble(pulse, "dz");

        // Reaches the client instance and its player and level fields by the names given; a null
        // level yields {0, 0}.
        Class<?> minecraftClass = Class.forName("net.minecraft.client.Minecraft");
        Method getInstance = findMethod(minecraftClass, "m_91087_", 0);
        Object mc = getInstance.invoke(null);
        Object player = getFieldValue(mc, "f_91074_");
        Object level = getFieldValue(mc, "f_91073_");

        if (level == null) return new int[] {0, 0};

        Method entities = findMethod(level.getClass(), "m_104735_", 0);
        Object iterable = entities.invoke(level);
        if (!(iterable instanceof Iterable<?>)) return new int[] {0, 0};

        Class<?> livingClass = Class.forName("net.minecraft.world.entity.LivingEntity");
        int candidates = 0;
        int hits = 0;

        for (Object entity : (Iterable<?>) iterable) {
            // Skips nulls, the object held in player, and anything that is not a LivingEntity.
            if (entity == null || entity == player || !livingClass.isInstance(entity)) continue;
            // An entity is skipped when m_6084_ returns false; if that call fails, the entity
            // still counts.
            if (!invokeBooleanSafe(entity, "m_6084_", true)) continue;
            candidates++;

            double tx = invokeDouble(entity, "m_20185_");
            // Aims at the middle of the bounding box's height instead of the entity's base
            // position.
            double ty = invokeDouble(entity, "m_20186_") + entityHeight(entity) * 0.5D;
            double tz = invokeDouble(entity, "m_20189_");

            double rx = tx - ox;
            double ry = ty - oy;
            double rz = tz - oz;
            double along = rx * dx + ry * dy + rz * dz;

            // Only entities ahead of the origin and within 24 along the axis can be hits.
            if (along < 0.0D || along > 24.0D) continue;

            double sq = rx * rx + ry * ry + rz * rz;
            // Squared distance from the axis by Pythagoras, clamped at zero against rounding; with
            // d=(1,0,0) and r=(10,3,0), sq=109 and along=10, so perpSq=9.
            double perpSq = Math.max(0.0D, sq - along * along);
            double radius = radiusAt(along);
            double entityRadius = Math.max(0.45D, entityWidth(entity) * 0.60D);

            // Squared comparison avoids a sqrt; in the example, radius is 1.325, entityRadius is
            // 0.45 and the bound is 1.775²≈3.15, so perpSq=9 is a miss.
            if (perpSq <= (radius + entityRadius) * (radius + entityRadius)) {
                hits++;
            }
        }

        return new int[] {candidates, hits};
    }

    // Cone radius grows linearly, then widens with a smoothstep over the last 6 blocks.
    private static double radiusAt(double along) {
        double start = 0.125D + 0.12D * along;
        if (along <= 18.0D) return start;
        // The curve joins the linear part at 18, where t=0; at along=21, start=2.645 and
        // t=smooth=0.5, giving 3.02, and at 24 the result is 3.755.
        double t = Math.max(0.0D, Math.min(1.0D, (along - 18.0D) / 6.0D));
        double smooth = t * t * (3.0D - 2.0D * t);
        return start + 0.75D * smooth;
    }

    private static double entityHeight(Object entity) {
        try {
            // The height is the box's Y extent, taken from the first field name that resolves and
            // floored at 0.1; any failure gives 1.8.
            Object box = invokeNoArg(entity, "m_20191_");
            double max = getDoubleAny(box, "f_82292_", "maxY");
            double min = getDoubleAny(box, "f_82289_", "minY");
            return Math.max(0.1D, max - min);
        } catch (Throwable ignored) {
            return 1.8D;
        }
    }

    private static double entityWidth(Object entity) {
        try {
            // The width is the box's X extent, floored at 0.1; any failure gives 0.6.
            Object box = invokeNoArg(entity, "m_20191_");
            double max = getDoubleAny(box, "f_82291_", "maxX");
            double min = getDoubleAny(box, "f_82288_", "minX");
            return Math.max(0.1D, max - min);
        } catch (Throwable ignored) {
            return 0.6D;
        }
    }

    private static int runtimeActiveSize() {
        try {
            Class<?> runtime = Class.forName("com.galtalin.vault.client.effect.ScannerEntityHighlightRuntime");
            return mapSize(getStatic(runtime, "ACTIVE"));
        } catch (Throwable ignored) {
            // -2 marks a failed runtime lookup, so it stays distinct from mapSize's -1 for a value
            // that is not a Map.
            return -2;
        }
    }

    private static Object getStatic(Class<?> owner, String name) throws Exception {
        Field field = findField(owner, name);
        return field.get(null);
    }

    private static boolean getStaticBoolean(Class<?> owner, String name) throws Exception {
        Field field = findField(owner, name);
        return field.getBoolean(null);
    }

    private static Object getFieldValue(Object instance, String name) throws Exception {
        Field field = findField(instance.getClass(), name);
        return field.get(instance);
    }

    private static double getDouble(Object instance, String name) throws Exception {
        Field field = findField(instance.getClass(), name);
        return field.getDouble(instance);
    }

    /**
     * Tries each name in order and returns the first that reads; if all fail, it rethrows the last
     * error, or a bare NoSuchFieldException when no names were given.
     */
    private static double getDoubleAny(Object instance, String... names) throws Exception {
        Exception last = null;
        for (String name : names) {
            try {
                return getDouble(instance, name);
            } catch (Exception e) {
                last = e;
            }
        }
        throw last == null ? new NoSuchFieldException() : last;
    }

    /**
     * Walks from owner up through its superclasses, so private and inherited fields are both
     * found.
     */
    private static Field findField(Class<?> owner, String name) throws Exception {
        Class<?> cursor = owner;
        while (cursor != null) {
            try {
                Field field = cursor.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
                cursor = cursor.getSuperclass();
            }
        }
        throw new NoSuchFieldException(owner.getName() + "." + name);
    }

    /**
     * Returns the first method with a matching name and parameter count; getDeclaredMethods has no
     * defined order, so among same-arity overloads the pick is not fixed.
     */
    private static Method findMethod(Class<?> owner, String name, int parameterCount) throws Exception {
        Class<?> cursor = owner;
        while (cursor != null) {
            for (Method method : cursor.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == parameterCount) {
                    method.setAccessible(true);
                    return method;
                }
            }
            cursor = cursor.getSuperclass();
        }
        throw new NoSuchMethodException(owner.getName() + "." + name + "/" + parameterCount);
    }

    private static Object invokeNoArg(Object instance, String name) throws Exception {
        Method method = findMethod(instance.getClass(), name, 0);
        return method.invoke(instance);
    }

    private static double invokeDouble(Object instance, String name) throws Exception {
        Object value = invokeNoArg(instance, name);
        // Throws if the result is null or not a Number, and the caller's catch handles it.
        return ((Number) value).doubleValue();
    }

    private static boolean invokeBooleanSafe(Object instance, String name, boolean fallback) {
        try {
            Object value = invokeNoArg(instance, name);
            // A null or non-Boolean result, or any failed lookup, falls through to the fallback.
            return (Boolean) value;
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    private static int collectionSize(Object value) {
        return value instanceof Collection<?> c ? c.size() : -1;
    }

    private static int mapSize(Object value) {
        return value instanceof Map<?, ?> m ? m.size() : -1;
    }

    private static void resetCounters() {
        outlineChecks = 0;
        outlineForced = 0;
        teamChecks = 0;
        teamForced = 0;
        // Set back to -1 so that the next ON tick logs state again.
        lastPending = -1;
        lastBridgeHighlights = -1;
        lastRuntimeActive = -1;
        SEEN_PULSES.clear();
    }

    private static void log(String message) {
        // Writes to standard output, not a logger, so it ignores log-level settings.
        System.out.println(TAG + message);
    }
}
