/*
 * Keeps a per-entity flag for the emergency seal visual as an expiry time in wall-clock
 * milliseconds. Entities with a UUID are keyed by its string in a concurrent map; others go in a
 * weak-keyed synchronized map so the entry does not keep the entity reachable. isActive reads both
 * maps, removes entries it finds expired, and otherwise falls back to predicting a lethal fall
 * from fall distance and health, so the visual can show without any activation call.
 */
package com.galtalin.arctanianarmor;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class ArctanianEmergencySealVisualState {
    /**
     * Keyed by UUID string, so a lookup works for any object that reports the same UUID.
     */
    private static final Map<String, Long> ACTIVE_BY_ID = new ConcurrentHashMap<>();
    /**
     * Fallback for entities without a readable UUID; keys are held weakly and matched by the
     * entity's equals and hashCode.
     */
    private static final Map<Object, Long> ACTIVE_BY_OBJECT = Collections.synchronizedMap(new WeakHashMap<>());

    private ArctanianEmergencySealVisualState() {
    }

    /**
     * untilMs is an absolute System.currentTimeMillis value; a later call replaces the stored
     * deadline, even with an earlier one.
     */
    public static void activateUntilMs(Object entity, long untilMs) {
        if (entity == null) return;

        String id = stableId(entity);

        if (id != null) {
            ACTIVE_BY_ID.put(id, untilMs);
        } else {
            ACTIVE_BY_OBJECT.put(entity, untilMs);
        }
    }

    /**
     * startProgress is not read; the seal is held for 5000 ms from now.
     */
    public static void activate(Object entity, float startProgress) {
        activateUntilMs(entity, System.currentTimeMillis() + 5000L);
    }

    /**
     * An entity is active while now is strictly before its stored deadline. The object map is
     * still consulted when the UUID entry is missing or expired, and any exception yields false.
     */
    public static boolean isActive(Object entity) {
        if (entity == null) return false;

        long now = System.currentTimeMillis();

        try {
            String id = stableId(entity);

            if (id != null) {
                Long until = ACTIVE_BY_ID.get(id);

                if (until != null) {
                    if (now < until) return true;
                    // Expired entries are removed only when looked up after their deadline.
                    ACTIVE_BY_ID.remove(id);
                }
            }

            Long until = ACTIVE_BY_OBJECT.get(entity);

            if (until != null) {
                if (now < until) return true;
                ACTIVE_BY_OBJECT.remove(entity);
            }

            return predictsLethalFall(entity);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Returns exactly isActive, so a predicted lethal fall also suppresses other overlays.
     */
    public static boolean suppressOtherArmorOverlays(Object entity) {
        return isActive(entity);
    }

    /**
     * Ignores falls under 7 and entities with health 0 or less. Damage is estimated as (fall - 3)
     * * 0.4: a fall of 20 gives 6.8, so health of 6.8 or lower counts as lethal, while a fall of 7
     * only reaches 1.6.
     */
    private static boolean predictsLethalFall(Object entity) {
        try {
            float fall = fallDistance(entity);

            if (fall < 7.0F) return false;

            float health = CoreVfxHooks.health(entity);

            if (health <= 0.0F) return false;

            float net = Math.max(0.0F, fall - 3.0F);
            float damage = net * 0.4F;

            return damage >= health;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Returns the UUID's string form, or null if getUUID is absent, returns null or throws.
     */
    private static String stableId(Object entity) {
        try {
            Object uuid = invokeNoArg(entity, "getUUID", "m_20148_");
            if (uuid == null) return null;
            return uuid.toString();
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Reads the fallDistance field by its readable name, then the mapped name, searching up the
     * superclasses; 0 when neither exists or the value is not numeric.
     */
    private static float fallDistance(Object entity) throws Exception {
        Field field = findField(entity.getClass(), "fallDistance");

        if (field == null) {
            field = findField(entity.getClass(), "f_19789_");
        }

        if (field == null) return 0.0F;

        field.setAccessible(true);
        Object value = field.get(entity);
        return value instanceof Number ? ((Number) value).floatValue() : 0.0F;
    }

    /**
     * Same hierarchy walk as the battleaxe class's helper: declared methods, subclass first, names
     * in order, null when nothing matches.
     */
    private static Object invokeNoArg(Object target, String... names) {
        if (target == null) return null;

        Class<?> type = target.getClass();

        while (type != null) {
            for (String name : names) {
                try {
                    Method method = type.getDeclaredMethod(name);
                    method.setAccessible(true);
                    return method.invoke(target);
                } catch (Throwable ignored) {
                }
            }

            type = type.getSuperclass();
        }

        return null;
    }

    /**
     * Returns the first declared field of that name from owner upward, private ones included; null
     * if no class declares it.
     */
    private static Field findField(Class<?> owner, String name) {
        Class<?> current = owner;

        while (current != null) {
            try {
                return current.getDeclaredField(name);
            } catch (Throwable ignored) {
            }

            current = current.getSuperclass();
        }

        return null;
    }
}
