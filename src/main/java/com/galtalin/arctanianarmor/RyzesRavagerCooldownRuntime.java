/*
 * Tracks per-player cooldown deadlines, in game ticks, separately for two modes of the same item.
 * The mode is orb when the stack's RyzesRavagerAbilityMode tag reads 1 and beam otherwise.
 * addCooldown stores the tick the cooldown ends, and remainingCooldownTicks subtracts the current
 * tick from it, dropping entries that have expired. cooldownPercent scales that remainder for
 * display, and startUsingIfReady starts using the item only when no cooldown is running. Player,
 * stack and level calls go through reflection with fallback method names, and failures read as no
 * cooldown.
 */
package com.galtalin.arctanianarmor;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class RyzesRavagerCooldownRuntime {
    /**
     * On the stack's tag, the value 1 selects orb mode. Any other value, or a missing tag, means
     * beam mode.
     */
    private static final String MODE_TAG = "RyzesRavagerAbilityMode";

    /**
     * Each map holds, per player UUID, the tick at which that mode's cooldown ends. The maps are
     * static concurrent maps, so they are shared by every caller in the JVM and can be used from
     * several threads.
     */
    private static final Map<UUID, Long> BEAM_COOLDOWNS = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> ORB_COOLDOWNS = new ConcurrentHashMap<>();

    private RyzesRavagerCooldownRuntime() {
    }

    /**
     * A null player or hand does nothing. If the cooldown check throws, the catch still tries to
     * start the use, so a lookup failure never blocks the item.
     */
    public static void startUsingIfReady(Object player, Object hand) {
        if (player == null || hand == null) {
            return;
        }

        try {
            Object stack = invokeOneArg(player, new String[] {"m_21120_", "getItemInHand"}, hand);
            if (isCooldownActive(player, stack)) {
                return;
            }
            invokeOneArg(player, new String[] {"m_6672_", "startUsingItem"}, hand);
        } catch (Throwable ignored) {
            try {
                invokeOneArg(player, new String[] {"m_6672_", "startUsingItem"}, hand);
            } catch (Throwable ignoredAgain) {
            }
        }
    }

    public static boolean isCooldownActive(Object player, Object stack) {
        return remainingCooldownTicks(player, stack) > 0;
    }

    public static int remainingCooldownTicks(Object player, Object stack) {
        try {
            UUID playerId = playerUuid(player);
            if (playerId == null) {
                return 0;
            }

            // The mode is read from the stack on each call, so switching modes switches which
            // deadline is consulted.
            Map<UUID, Long> cooldowns = isOrbMode(stack) ? ORB_COOLDOWNS : BEAM_COOLDOWNS;
            Long readyAt = cooldowns.get(playerId);
            if (readyAt == null) {
                return 0;
            }

            long now = currentTick(player);
            // Example: a deadline of 1100 at tick 1040 leaves 60 ticks.
            long remaining = readyAt - now;
            if (remaining <= 0L) {
                // The two-argument remove deletes only if the entry still holds this deadline, so
                // a newer one stored meanwhile by addCooldown survives.
                cooldowns.remove(playerId, readyAt);
                return 0;
            }
            // Clamped because a deadline far ahead could exceed the int range.
            return remaining > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int)remaining;
        } catch (Throwable ignored) {
            return 0;
        }
    }

    public static float cooldownPercent(Object player, Object stack) {
        try {
            // These are the full cooldown lengths used as the denominator: 140 ticks for orb and
            // 100 for beam. For example, 70 remaining ticks in orb mode give 0.5.
            int maxTicks = isOrbMode(stack) ? 140 : 100;
            int remaining = remainingCooldownTicks(player, stack);
            if (remaining <= 0 || maxTicks <= 0) {
                return 0F;
            }
            float percent = (float)remaining / (float)maxTicks;
            if (percent < 0F) {
                return 0F;
            }
            if (percent > 1F) {
                return 1F;
            }
            return percent;
        } catch (Throwable ignored) {
            return 0F;
        }
    }

    /**
     * Replaces any earlier deadline for that player and mode rather than extending it. Zero or
     * negative ticks, a missing UUID, or any failure leave the maps unchanged.
     */
    public static void addCooldown(Object player, Object stack, int ticks) {
        if (ticks <= 0) {
            return;
        }

        try {
            UUID playerId = playerUuid(player);
            if (playerId == null) {
                return;
            }

            Map<UUID, Long> cooldowns = isOrbMode(stack) ? ORB_COOLDOWNS : BEAM_COOLDOWNS;
            cooldowns.put(playerId, currentTick(player) + ticks);
        } catch (Throwable ignored) {
        }
    }

    public static void stopUsing(Object player) {
        if (player == null) {
            return;
        }

        try {
            invokeNoArg(player, new String[] {"m_5810_", "stopUsingItem", "releaseUsingItem"});
        } catch (Throwable ignored) {
        }
    }

    /**
     * A stack without a tag, or a null stack, counts as beam mode.
     */
    private static boolean isOrbMode(Object stack) throws Exception {
        Object tag = invokeNoArg(stack, new String[] {"m_41783_", "getTag"});
        if (tag == null) {
            return false;
        }
        Object mode = invokeOneArg(tag, new String[] {"m_128451_", "getInt"}, MODE_TAG);
        return mode instanceof Number && ((Number)mode).intValue() == 1;
    }

    private static UUID playerUuid(Object player) throws Exception {
        Object uuid = invokeNoArg(player, new String[] {"m_20148_", "getUUID"});
        return uuid instanceof UUID ? (UUID)uuid : null;
    }

    /**
     * If the level's game time cannot be read, falls back to wall-clock milliseconds divided by
     * 50, the length of one tick at 20 ticks per second.
     */
    private static long currentTick(Object player) throws Exception {
        Object level = invokeNoArg(player, new String[] {"m_9236_", "level"});
        Object gameTime = invokeNoArg(level, new String[] {"m_46467_", "getGameTime"});
        if (gameTime instanceof Number) {
            return ((Number)gameTime).longValue();
        }
        return System.currentTimeMillis() / 50L;
    }

    private static Object invokeNoArg(Object target, String[] names) throws Exception {
        if (target == null) {
            return null;
        }
        Class<?> type = target.getClass();
        for (String name : names) {
            Method method = findMethod(type, name, 0);
            if (method != null) {
                method.setAccessible(true);
                return method.invoke(target);
            }
        }
        return null;
    }

    /**
     * The first pass takes a method whose parameter is primitive or accepts the argument's class.
     * The second pass takes any one-parameter method with a matching name, leaving invoke to
     * reject mismatched types. A null target or argument returns null.
     */
    private static Object invokeOneArg(Object target, String[] names, Object arg) throws Exception {
        if (target == null || arg == null) {
            return null;
        }
        Class<?> type = target.getClass();
        for (String name : names) {
            Method method = findMethod(type, name, 1);
            if (method == null) {
                continue;
            }
            Class<?> parameter = method.getParameterTypes()[0];
            if (parameter.isPrimitive() || parameter.isAssignableFrom(arg.getClass())) {
                method.setAccessible(true);
                return method.invoke(target, arg);
            }
        }
        for (String name : names) {
            Method method = findMethod(type, name, 1);
            if (method != null) {
                method.setAccessible(true);
                return method.invoke(target, arg);
            }
        }
        return null;
    }

    /**
     * Searches declared methods up the superclass chain, then public ones, and returns the first
     * match on name and parameter count regardless of parameter types.
     */
    private static Method findMethod(Class<?> type, String name, int parameterCount) {
        Class<?> current = type;
        while (current != null) {
            for (Method method : current.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == parameterCount) {
                    return method;
                }
            }
            current = current.getSuperclass();
        }

        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == parameterCount) {
                return method;
            }
        }
        return null;
    }
}
