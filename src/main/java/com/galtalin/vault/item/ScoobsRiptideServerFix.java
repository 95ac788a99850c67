/*
 * Sets and reads item cooldowns through reflection and forwards two fall-protection calls to
 * VoloIronVerdictCooldownHelper. Both cooldown methods resolve the stack's item and the player's
 * cooldown object, then scan its public methods for a matching name and a two-argument signature.
 * Any failure is swallowed: applyCooldown then does nothing and cooldownPercent returns 0.
 */
package com.galtalin.vault.item;

import java.lang.reflect.Method;

/**
 * Reflection helper for server-side item cooldowns and fall protection.
 */
public final class ScoobsRiptideServerFix {
    private ScoobsRiptideServerFix() {
    }

    public static void applyCooldown(Object player, Object stack, int ticks) {
        // Zero or negative ticks, a null argument or an empty stack leave cooldowns untouched.
        if (player == null || stack == null || ticks <= 0) {
            return;
        }
        try {
            if (isEmptyStack(stack)) {
                return;
            }
            Object item = invokeNoArg(stack, "getItem", "m_41720_");
            Object cooldowns = invokeNoArg(player, "getCooldowns", "m_36335_");

            // A null cooldown object throws here and is caught; only the first method whose first
            // parameter accepts the item and whose second is an int is called.
            for (Method method : cooldowns.getClass().getMethods()) {
                String name = method.getName();
                if (!"addCooldown".equals(name) && !"m_41524_".equals(name)) {
                    continue;
                }
                Class<?>[] params = method.getParameterTypes();
                if (params.length == 2
                        && params[0].isInstance(item)
                        && (params[1] == Integer.TYPE || params[1] == Integer.class)) {
                    method.setAccessible(true);
                    // ticks is boxed to Integer here and unboxed by Method.invoke for an int
                    // parameter.
                    method.invoke(cooldowns, item, ticks);
                    return;
                }
            }
        } catch (Throwable ignored) {
        }
    }

    public static float cooldownPercent(Object player, Object stack) {
        if (player == null || stack == null) {
            return 0F;
        }
        try {
            if (isEmptyStack(stack)) {
                return 0F;
            }
            Object item = invokeNoArg(stack, "getItem", "m_41720_");
            Object cooldowns = invokeNoArg(player, "getCooldowns", "m_36335_");

            for (Method method : cooldowns.getClass().getMethods()) {
                String name = method.getName();
                if (!"getCooldownPercent".equals(name) && !"m_41521_".equals(name)) {
                    continue;
                }
                Class<?>[] params = method.getParameterTypes();
                if (params.length == 2
                        && params[0].isInstance(item)
                        && (params[1] == Float.TYPE || params[1] == Float.class)) {
                    method.setAccessible(true);
                    // The float argument is fixed at 0F; a non-numeric result counts as no
                    // cooldown.
                    Object value = method.invoke(cooldowns, item, 0F);
                    return value instanceof Number ? ((Number) value).floatValue() : 0F;
                }
            }
        } catch (Throwable ignored) {
        }
        return 0F;
    }

    public static void clearFallProtection(Object player) {
        // Forwards unchanged to VoloIronVerdictCooldownHelper.
        VoloIronVerdictCooldownHelper.clearLaunchFallProtection(player);
    }

    public static void clearFallProtectionIfGrounded(Object player) {
        // Forwards to tickLaunchFallProtection with no grounded check of its own.
        VoloIronVerdictCooldownHelper.tickLaunchFallProtection(player);
    }

    private static boolean isEmptyStack(Object stack) {
        try {
            Object result = invokeNoArg(stack, "isEmpty", "m_41619_");
            // A failed lookup counts as not empty, so callers go on and fail later inside their
            // own try blocks.
            return result instanceof Boolean && (Boolean) result;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static Object invokeNoArg(Object target, String... names) throws Exception {
        if (target == null) {
            return null;
        }
        // A missing method throws NoSuchMethodException here rather than returning null.
        Method method = findNoArgMethod(target.getClass(), names);
        if (method == null) {
            throw new NoSuchMethodException();
        }
        method.setAccessible(true);
        return method.invoke(target);
    }

    /**
     * Each name is searched fully, up the hierarchy and then among public methods, before the next
     * name, so getItem wins over m_41720_ when both exist.
     */
    private static Method findNoArgMethod(Class<?> type, String... names) {
        for (String name : names) {
            Class<?> current = type;
            while (current != null) {
                try {
                    return current.getDeclaredMethod(name);
                } catch (NoSuchMethodException ignored) {
                }
                current = current.getSuperclass();
            }
            for (Method method : type.getMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == 0) {
                    return method;
                }
            }
        }
        return null;
    }
}
