package com.galtalin.vault.item;

import java.lang.reflect.Method;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class HammerRightClickCooldownHooks {
    private static final long COOLDOWN_MS = 7000L;
    /**
     * 140 ticks at the standard 20 ticks per second equal the 7000 ms wall-clock window, so the
     * item overlay and the map expire together.
     */
    private static final int COOLDOWN_TICKS = 140;

    // Earliest wall-clock time each player (keyed by UUID when available) may start another impact.
    private static final ConcurrentMap<Object, Long> NEXT_ALLOWED_IMPACT_MS = new ConcurrentHashMap<>();

    private HammerRightClickCooldownHooks() {
    }

    public static boolean tryStart(Object player) {
        if (player == null) {
            return false;
        }
        long now = System.currentTimeMillis();
        Object key = playerKey(player);
        Long nextAllowed = NEXT_ALLOWED_IMPACT_MS.get(key);
        // The comparison is strict, so a call at exactly the stored time is allowed; entries are
        // overwritten on each start and never removed.
        if (nextAllowed != null && nextAllowed > now) {
            return false;
        }
        NEXT_ALLOWED_IMPACT_MS.put(key, now + COOLDOWN_MS);
        applyVanillaCooldown(player);
        return true;
    }

    private static Object playerKey(Object player) {
        Object uuid = invokeNoArg(player, "getUUID", "m_20148_");
        // Without a UUID the player object itself becomes the key, so its cooldown follows that
        // object's equality.
        return uuid instanceof UUID ? uuid : player;
    }

    private static void applyVanillaCooldown(Object player) {
        Object cooldowns = invokeNoArg(player, "getCooldowns", "m_36335_");
        Object hammer = hammerItem();
        if (cooldowns == null || hammer == null) {
            return;
        }
        for (Method method : cooldowns.getClass().getMethods()) {
            String name = method.getName();
            // Either name is accepted, but only a two-parameter method taking the hammer item and
            // an int; a failed invoke lets the loop try the next candidate.
            if (!"addCooldown".equals(name) && !"m_41524_".equals(name)) {
                continue;
            }
            Class<?>[] params = method.getParameterTypes();
            if (params.length != 2 || !params[0].isInstance(hammer) || (params[1] != int.class && params[1] != Integer.class)) {
                continue;
            }
            try {
                method.setAccessible(true);
                method.invoke(cooldowns, hammer, COOLDOWN_TICKS);
                return;
            } catch (Throwable ignored) {
            }
        }
    }

    private static Object hammerItem() {
        try {
            Class<?> modItems = Class.forName("com.galtalin.vault.registry.ModItems");
            Object registry = modItems.getField("ARCTANIAN_HAMMER").get(null);
            // The field is expected to hold a holder whose get() yields the item; if any step
            // fails, only the item overlay is skipped and the map cooldown still applies.
            return invokeNoArg(registry, "get");
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static Object invokeNoArg(Object target, String... names) {
        if (target == null) {
            return null;
        }
        for (String name : names) {
            try {
                for (Method method : target.getClass().getMethods()) {
                    if (!name.equals(method.getName()) || method.getParameterCount() != 0) {
                        continue;
                    }
                    method.setAccessible(true);
                    return method.invoke(target);
                }
            } catch (Throwable ignored) {
            }
        }
        return null;
    }
}
