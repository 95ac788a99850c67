/*
 * Scales staff ability values for a wearer that CoreVfxHooks reports as wearing a full Arctanian
 * set: radius and range are doubled, rift duration becomes a fixed 220 ticks, and cooldowns for
 * three modes are halved. isAttuned treats a null wearer, or any Throwable from the hook, as not
 * attuned.
 */
package com.galtalin.vault.staff;

import com.galtalin.arctanianarmor.CoreVfxHooks;

public final class StaffArmorAttunement {
    private StaffArmorAttunement() {
    }

    public static int radius(Object wearer, int radius) {
        return isAttuned(wearer) ? radius * 2 : radius;
    }

    public static double range(Object wearer, double range) {
        return isAttuned(wearer) ? range * 2.0D : range;
    }

    public static int riftDuration(Object wearer, int duration) {
        return isAttuned(wearer) ? 220 : duration;
    }

    public static int cooldown(Object wearer, Object mode, int cooldownTicks) {
        // Halving floors and is held at least 1: 5 ticks gives 2, and 1 tick gives 1 instead of 0.
        return isAttuned(wearer) && isHalvedCooldownMode(mode) ? Math.max(1, cooldownTicks / 2) : cooldownTicks;
    }

    private static boolean isHalvedCooldownMode(Object mode) {
        // Matched by constant name, so any enum with these names qualifies, and anything that is
        // not an enum never does.
        if (mode instanceof Enum<?> value) {
            String name = value.name();
            return "ANTI_GRAV_PULSE".equals(name) || "TACTICAL_DISPLACEMENT".equals(name) || "FILAMENT".equals(name);
        }
        return false;
    }

    public static boolean isAttuned(Object wearer) {
        try {
            return wearer != null && CoreVfxHooks.hasFullArctanianSet(wearer);
        } catch (Throwable ignored) {
            return false;
        }
    }
}
