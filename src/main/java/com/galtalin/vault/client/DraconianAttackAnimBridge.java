package com.galtalin.vault.client;

import java.lang.reflect.Field;

/**
 * Supplies a 0..1 attack animation progress: a one-shot right-click slash, a timed
 * left-click swing started when the vanilla attack time becomes nonzero, or the vanilla
 * attack time itself (read through reflection).
 */
public final class DraconianAttackAnimBridge {
    /**
     * The first field whose value is in range is reused. When its value leaves range, the full
     * search runs again.
     */
    private static volatile Field cachedAttackTimeField;
    /**
     * These names are tried in order before the broader name scan.
     */
    private static final String[] FIELD_NAMES = {
        "f_102608_", "attackTime", "field_3429", "handSwingProgress", "swingProgress"
    };
    // Left-click swing duration.
    private static final long LEFT_CLICK_SWING_NANOS = 480_000_000L;
    // Right-click slash duration.
    private static final long RIGHT_CLICK_SLASH_NANOS = 660_000_000L;
    // nanoTime at which the last right-click slash started (0 = never started).
    private static volatile long rightClickSlashStartedNanos;
    private static volatile long leftClickSwingStartedNanos;
    private static volatile boolean leftSwingActive;
    // Latches once the vanilla swing counter registers the current attack, so exactly one
    // left-click swing starts per vanilla swing (the counter nonzero window can span several frames).
    private static volatile boolean vanillaSwingSeen;

    private DraconianAttackAnimBridge() {
    }

    /** Right-click fired: start a one-shot slash. */
    public static void triggerRightClickSlash() {
        rightClickSlashStartedNanos = System.nanoTime();
    }

    /** Returns animation time in [0,1]: right-click slash, vanilla attack progress, or a brief left-click swing ramp. */
    public static float getAttackTime(Object holder) {
        // A running right-click slash takes precedence over the left-click handling.
        float rightClickProgress = getRightClickSlashProgress();
        // Values at or below 0.001 count as idle, so a finished slash falls through to the
        // left-click logic.
        if (rightClickProgress > 0.001F) return clamp(rightClickProgress);

        float vanillaAttackTime = getVanillaAttackTime(holder);
        long now = System.nanoTime();

        if (vanillaAttackTime > 0.001F) {
            // Only the first frame of a nonzero vanilla value starts a swing. The latch clears
            // once the value drops back to 0.
            if (!vanillaSwingSeen) {
                leftClickSwingStartedNanos = now;
                leftSwingActive = true;
                vanillaSwingSeen = true;
            }
        } else {
            vanillaSwingSeen = false;
        }

        if (leftSwingActive) {
            long elapsedNanos = now - leftClickSwingStartedNanos;
            // A negative elapsed time ends the swing instead of producing a negative ramp.
            if (elapsedNanos < 0L) {
                leftSwingActive = false;
                return 0.0F;
            }
            // Example: 240 ms into the 480 ms swing returns 0.5.
            if (elapsedNanos <= LEFT_CLICK_SWING_NANOS) {
                return clamp((float) elapsedNanos / (float) LEFT_CLICK_SWING_NANOS);
            }
            // Once the swing is over, the raw vanilla value is used.
            leftSwingActive = false;
        }

        return clamp(vanillaAttackTime);
    }

    /** Public re-export for any caller that needs the raw right-click slash 0..1. */
    public static float getRightClickSlashProgressPublic() {
        return getRightClickSlashProgress();
    }

    private static float getRightClickSlashProgress() {
        long started = rightClickSlashStartedNanos;
        // 0 means no slash has been triggered.
        if (started <= 0L) return 0.0F;
        long elapsed = System.nanoTime() - started;
        if (elapsed < 0L || elapsed > RIGHT_CLICK_SLASH_NANOS) return 0.0F;
        // Example: 330 ms into the 660 ms slash returns 0.5.
        return clamp((float) elapsed / (float) RIGHT_CLICK_SLASH_NANOS);
    }

    private static float getVanillaAttackTime(Object holder) {
        if (holder == null) return 0.0F;
        Field cachedField = cachedAttackTimeField;
        if (cachedField != null) {
            float cachedValue = readField(cachedField, holder);
            // 1.001 allows for float rounding just above 1. Anything outside the range, including
            // the -1 read failure, falls back to a fresh search.
            if (cachedValue >= 0.0F && cachedValue <= 1.001F) return clamp(cachedValue);
        }

        Class<?> cursor = holder.getClass();
        for (String fieldName : FIELD_NAMES) {
            Field field = findField(cursor, fieldName);
            if (field == null) continue;
            float value = readField(field, holder);
            if (value >= 0.0F && value <= 1.001F) {
                cachedAttackTimeField = field;
                return clamp(value);
            }
        }

        // Last resort: the first float field in the class chain whose name contains "attack" or
        // "swing" and whose value is in range.
        cursor = holder.getClass();
        while (cursor != null) {
            try {
                for (Field field : cursor.getDeclaredFields()) {
                    if (field.getType() != float.class) continue;
                    String lowered = field.getName().toLowerCase();
                    if (!lowered.contains("attack") && !lowered.contains("swing")) continue;
                    float value = readField(field, holder);
                    if (value < 0.0F || value > 1.001F) continue;
                    cachedAttackTimeField = field;
                    return clamp(value);
                }
            } catch (Throwable ignored) {
            }
            cursor = cursor.getSuperclass();
        }

        return 0.0F;
    }

    private static Field findField(Class<?> cursor, String fieldName) {
        Class<?> current = cursor;
        while (current != null) {
            try {
                Field field = current.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field;
            } catch (Throwable ignored) {
                current = current.getSuperclass();
            }
        }
        return null;
    }

    private static float readField(Field field, Object holder) {
        try {
            field.setAccessible(true);
            return field.getFloat(holder);
        } catch (Throwable ignored) {
            // The -1 sentinel always fails the callers' 0..1.001 range check.
            return -1.0F;
        }
    }

    private static float clamp(float value) {
        if (value < 0.0f) return 0.0f;
        if (value > 1.0f) return 1.0f;
        return value;
    }
}
