/*
 * Reads millisecond deadlines stored as longs in an item stack's tag, through reflection so
 * callers can pass the stack as a plain Object. isMsCooldownActive checks any key and reports
 * whether its deadline is still in the future. cooldownPercent reports the share of the 2500 ms
 * right-click window that remains, clamped to 0..1. Any reflection or cast failure gives an
 * inactive cooldown or 0.
 */
package com.galtalin.vault.item;

public final class ScoobsRiptideCooldownBypassHelper {

    private static final String RIGHT_KEY = "ScoobsRiptideRightCooldownUntilMs";
    private static final long RIGHT_MS = 2500L;

    private ScoobsRiptideCooldownBypassHelper() {
    }

    public static boolean isMsCooldownActive(Object stack, String key) {
        try {
            if (stack == null || key == null) {
                return false;
            }

            Object tag = invokeNoArg(stack, "getOrCreateTag", "m_41784_");
            if (tag == null) {
                return false;
            }

            long until = ((Number) tag.getClass().getMethod("m_128454_", String.class).invoke(tag, key)).longValue();
            // The deadline is compared against wall-clock time, so the cooldown keeps running
            // whether or not the stack is ticked.
            return until > System.currentTimeMillis();
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static float cooldownPercent(Object level, Object stack) {
        try {
            if (stack == null) {
                return 0.0F;
            }

            Object tag = invokeNoArg(stack, "getOrCreateTag", "m_41784_");
            if (tag == null) {
                return 0.0F;
            }

            long until = ((Number) tag.getClass().getMethod("m_128454_", String.class).invoke(tag, RIGHT_KEY)).longValue();
            long left = until - System.currentTimeMillis();
            if (left <= 0L) {
                return 0.0F;
            }

            // For example, a deadline 1000 ms ahead gives 1000 / 2500 = 0.4, and 3000 ms ahead
            // gives 1.2, which is clamped to 1.
            float value = left / (float) RIGHT_MS;
            if (value < 0.0F) {
                return 0.0F;
            }
            if (value > 1.0F) {
                return 1.0F;
            }
            return value;
        } catch (Throwable ignored) {
            return 0.0F;
        }
    }

    /**
     * The fallback name is tried only on NoSuchMethodException; any other failure propagates to
     * the caller's catch, and only public methods are found.
     */
    private static Object invokeNoArg(Object target, String preferredName, String fallbackName) throws Exception {
        try {
            return target.getClass().getMethod(preferredName).invoke(target);
        } catch (NoSuchMethodException ignored) {
            return target.getClass().getMethod(fallbackName).invoke(target);
        }
    }
}
