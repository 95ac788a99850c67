package com.galtalin.vault.item;

import java.lang.reflect.Method;

public final class HennisBladeCooldownHelper {
    private static final String STORM_START = "HennisBladeStormStart";
    private static final String COOLDOWN_UNTIL = "HennisBladeCooldownUntil";

    private static final long COOLDOWN_TICKS = 180L;

    private HennisBladeCooldownHelper() {
    }

    public static boolean isCoolingDown(Object persistentData, long nowTicks) {
        try {
            if (persistentData == null) {
                return false;
            }
            // A missing key reads back as 0 for the standard NBT long getter, so a player who
            // never had the cooldown set is not cooling down at any positive tick.
            Object value = findMethod(persistentData.getClass(), "m_128454_", "getLong", String.class)
                .invoke(persistentData, COOLDOWN_UNTIL);
            if (!(value instanceof Long until)) {
                return false;
            }
            // The comparison is strict, so the cooldown is over on the tick equal to the stored
            // value.
            return until > nowTicks;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static void setCooldownAfterLanding(Object player, int maxAirTime) {
        try {
            // A max air time of 0 is allowed; only negative values skip setting the cooldown.
            if (player == null || maxAirTime < 0) {
                return;
            }

            Object persistentData = player.getClass().getMethod("getPersistentData").invoke(player);
            if (persistentData == null) {
                return;
            }

            Method getLong = findMethod(persistentData.getClass(), "m_128454_", "getLong", String.class);
            Method putLong = findMethod(persistentData.getClass(), "m_128356_", "putLong", String.class, long.class);

            Object stormValue = getLong.invoke(persistentData, STORM_START);
            if (!(stormValue instanceof Long stormStart)) {
                return;
            }

            // A missing storm start reads as 0, so nothing is stored and no item cooldown is
            // applied unless a positive start tick was written first.
            if (stormStart <= 0L) {
                return;
            }

            // Cooldown ends COOLDOWN_TICKS after the storm start plus the maximum air time.
            long cooldownUntil = stormStart + maxAirTime + COOLDOWN_TICKS;
            // Example: a storm start of 1000 and a max air time of 60 give 1000 + 60 + 180 = 1240;
            // the item overlay then runs for 180 ticks from now, so the two line up only when
            // landing happens at the end of the air time.
            putLong.invoke(persistentData, COOLDOWN_UNTIL, cooldownUntil);

            // Keep the vanilla item cooldown overlay in sync.
            applyVanillaCooldown(player, (int) COOLDOWN_TICKS);
        } catch (Throwable ignored) {
        }
    }

    /**
     * getMethod sees only public methods, inherited ones included, and must match the parameter
     * types exactly.
     */
    private static Method findMethod(Class<?> type, String obfName, String readableName, Class<?>... params)
        throws NoSuchMethodException {
        try {
            return type.getMethod(obfName, params);
        } catch (NoSuchMethodException e) {
            return type.getMethod(readableName, params);
        }
    }

    private static void applyVanillaCooldown(Object player, int ticks) {
        try {
            if (player == null || ticks <= 0) {
                return;
            }

            Object cooldowns = invokeNoArg(player, "getCooldowns", "m_36335_");
            Object hennisBlade = hennisBladeItem();
            if (hennisBlade == null) {
                // If the registered item cannot be resolved, whatever item is in the main hand
                // receives the cooldown instead.
                hennisBlade = heldItem(player);
            }

            if (cooldowns == null || hennisBlade == null) {
                return;
            }

            for (Method method : cooldowns.getClass().getMethods()) {
                String name = method.getName();
                if (!"addCooldown".equals(name) && !"m_41524_".equals(name)) {
                    continue;
                }
                Class<?>[] params = method.getParameterTypes();
                if (params.length != 2) {
                    continue;
                }
                if (!params[0].isInstance(hennisBlade)) {
                    continue;
                }
                if (params[1] != int.class && params[1] != Integer.class) {
                    continue;
                }
                // The first method with a matching signature is invoked, and an exception here
                // ends the whole attempt through the outer catch instead of trying other
                // candidates.
                method.invoke(cooldowns, hennisBlade, ticks);
                return;
            }
        } catch (Throwable ignored) {
        }
    }

    private static Object hennisBladeItem() {
        try {
            Class<?> modItems = Class.forName("com.galtalin.vault.registry.ModItems");
            Object holder = modItems.getField("HENNIS_BLADE").get(null);
            if (holder == null) {
                return null;
            }
            return holder.getClass().getMethod("get").invoke(holder);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static Object heldItem(Object player) {
        try {
            Object stack = invokeNoArg(player, "getMainHandItem", "m_21205_");
            if (stack == null) {
                return null;
            }
            return invokeNoArg(stack, "getItem", "m_41720_");
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static Object invokeNoArg(Object target, String... names) {
        if (target == null || names == null) {
            return null;
        }
        for (String name : names) {
            try {
                // Only a public no-argument method with exactly this name is used; if it is
                // missing or throws, the next name is tried.
                Method method = target.getClass().getMethod(name);
                return method.invoke(target);
            } catch (Throwable ignored) {
            }
        }
        return null;
    }
}
