/*
 * Applies, removes and checks a slow-falling effect on an entity passed as a plain Object,
 * reaching every game class and method through reflection and silently ignoring every failure.
 * apply is the only public entry: a positive duration adds the effect, while a negative one
 * carries elapsed storm ticks into the landing check that ends a HennisBladeItem storm. The effect
 * object is found by trying named and scanned fields of MobEffects and is then kept in
 * cachedSlowFalling. Candidates are accepted only when their text mentions slow falling. Method
 * lookups walk up the class hierarchy, so members declared on a superclass of the entity are still
 * found.
 */
package com.galtalin.vault.item;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Locale;

public final class HennisBladeSlowFall {
    /**
     * Only a found effect is cached; when lookup fails, null stays here and the full search
     * repeats on every call.
     */
    private static Object cachedSlowFalling;

    private HennisBladeSlowFall() {
    }

    // A negative duration carries the elapsed storm ticks and triggers the landing check instead
    public static void apply(Object livingEntity, int durationTicks) {
        if (livingEntity == null) return;
        try {
            // Example: 450 elapsed ticks while on the ground removes the effect, sets the cooldown
            // and ends the storm; 300 ticks on the ground does nothing.
            if (durationTicks < 0) {
                int elapsedTicks = -durationTicks;
                if (elapsedTicks >= 400 && isOnGround(livingEntity)) {
                    removeSlowFalling(livingEntity);
                    HennisBladeCooldownHelper.setCooldownAfterLanding(livingEntity, elapsedTicks);
                    // With the stored end at 0, the next onPlayerTick sees the storm as over, and
                    // the next use may start a new one if no cooldown applies.
                    clearStormEnd(livingEntity);
                }
                return;
            }
            // A duration of zero adds nothing.
            if (durationTicks <= 0) return;

            Object slowFalling = findSlowFallingEffect();
            if (slowFalling == null) return;

            Class<?> mobEffectClass = Class.forName("net.minecraft.world.effect.MobEffect");
            Class<?> mobEffectInstanceClass = Class.forName("net.minecraft.world.effect.MobEffectInstance");
            Constructor<?> constructor = mobEffectInstanceClass.getConstructor(
                    mobEffectClass, int.class, int.class, boolean.class, boolean.class, boolean.class
            );
            // Amplifier 0 with all three boolean flags false.
            Object effectInstance = constructor.newInstance(slowFalling, durationTicks, 0, false, false, false);
            // The instance is passed to the first matching method named m_7292_ or addEffect that
            // accepts it; if none is found, nothing is added.
            Method addEffect = findOneArgMethod(livingEntity.getClass(), mobEffectInstanceClass, "m_7292_", "addEffect");
            if (addEffect != null) addEffect.invoke(livingEntity, effectInstance);
        } catch (Throwable ignored) {
        }
    }

    private static void removeSlowFalling(Object livingEntity) {
        try {
            Object slowFalling = findSlowFallingEffect();
            if (slowFalling == null) return;
            Class<?> mobEffectClass = Class.forName("net.minecraft.world.effect.MobEffect");
            Method removeEffect = findOneArgMethod(livingEntity.getClass(), mobEffectClass, "m_21195_", "removeEffect");
            if (removeEffect != null) removeEffect.invoke(livingEntity, slowFalling);
        } catch (Throwable ignored) {
        }
    }

    private static void clearStormEnd(Object livingEntity) {
        try {
            Method getPersistentData = findNoArgMethod(livingEntity.getClass(), "getPersistentData");
            if (getPersistentData == null) return;
            Object tag = getPersistentData.invoke(livingEntity);
            if (tag == null) return;
            Method putLong = tag.getClass().getMethod("m_128356_", String.class, long.class);
            // The key must equal HennisBladeItem.STORM_END, or the landing check would not end the
            // storm.
            putLong.invoke(tag, "HennisBladeStormEnd", 0L);
        } catch (Throwable ignored) {
        }
    }

    private static boolean isOnGround(Object livingEntity) {
        try {
            // Any failure counts as not on the ground, so the storm then runs until its stored
            // end.
            Method onGround = findNoArgMethod(livingEntity.getClass(), "m_20096_", "onGround", "isOnGround");
            if (onGround == null) return false;
            Object value = onGround.invoke(livingEntity);
            return value instanceof Boolean && (Boolean) value;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Search order: the SLOW_FALLING field, all declared static fields of effect type, then public
     * fields, then a fixed list of names, each candidate passing looksLikeSlowFalling.
     */
    private static Object findSlowFallingEffect() throws Exception {
        if (cachedSlowFalling != null) return cachedSlowFalling;

        Class<?> mobEffectClass = Class.forName("net.minecraft.world.effect.MobEffect");
        Class<?> mobEffectsClass = Class.forName("net.minecraft.world.effect.MobEffects");

        Object byName = tryField(mobEffectsClass, mobEffectClass, "SLOW_FALLING");
        if (byName != null && looksLikeSlowFalling(byName)) {
            cachedSlowFalling = byName;
            return cachedSlowFalling;
        }

        Object found = scanFields(mobEffectsClass, mobEffectClass, mobEffectsClass.getDeclaredFields());
        if (found != null) {
            cachedSlowFalling = found;
            return cachedSlowFalling;
        }

        found = scanFields(mobEffectsClass, mobEffectClass, mobEffectsClass.getFields());
        if (found != null) {
            cachedSlowFalling = found;
            return cachedSlowFalling;
        }

        String[] knownNames = new String[]{"f_19622_", "f_19621_", "f_19623_", "f_19620_"};
        for (String name : knownNames) {
            Object candidate = tryField(mobEffectsClass, mobEffectClass, name);
            if (candidate != null && looksLikeSlowFalling(candidate)) {
                cachedSlowFalling = candidate;
                return cachedSlowFalling;
            }
        }
        return null;
    }

    private static Object scanFields(Class<?> mobEffectsClass, Class<?> mobEffectClass, Field[] fields) {
        for (Field field : fields) {
            try {
                if (!Modifier.isStatic(field.getModifiers())) continue;
                // Skips fields whose declared type cannot hold an effect, before any value is
                // read.
                if (!mobEffectClass.isAssignableFrom(field.getType())) continue;
                field.setAccessible(true);
                Object value = field.get(null);
                if (value != null && looksLikeSlowFalling(value)) return value;
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    private static Object tryField(Class<?> mobEffectsClass, Class<?> mobEffectClass, String name) {
        try {
            Field field = mobEffectsClass.getDeclaredField(name);
            field.setAccessible(true);
            Object value = field.get(null);
            // Returns null when the field holds something other than an effect.
            return mobEffectClass.isInstance(value) ? value : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Tries toString first, then each public no-argument String method; an exception from any of
     * them ends the whole scan with false.
     */
    private static boolean looksLikeSlowFalling(Object effect) {
        if (containsSlowFalling(String.valueOf(effect))) return true;
        try {
            for (Method method : effect.getClass().getMethods()) {
                if (method.getParameterCount() != 0 || method.getReturnType() != String.class) continue;
                Object result = method.invoke(effect);
                if (result instanceof String && containsSlowFalling((String) result)) return true;
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    private static boolean containsSlowFalling(String value) {
        // Lower-cased with the ROOT locale, so matching does not depend on the default locale;
        // three spellings are accepted.
        String text = value.toLowerCase(Locale.ROOT);
        return text.contains("slow_falling") || text.contains("slow falling") || text.contains("slow.falling");
    }

    /**
     * For each class, nearest first, names are tried in the given order and the first declared
     * match wins.
     */
    private static Method findNoArgMethod(Class<?> type, String... names) {
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            for (String name : names) {
                try {
                    Method method = current.getDeclaredMethod(name);
                    method.setAccessible(true);
                    return method;
                } catch (Throwable ignored) {
                }
            }
        }
        return null;
    }

    /**
     * Accepts a method whose single parameter type is argumentType or a supertype of it, checking
     * declared methods before public ones at each level.
     */
    private static Method findOneArgMethod(Class<?> type, Class<?> argumentType, String... names) {
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            for (Method method : current.getDeclaredMethods()) {
                if (!matchesName(method.getName(), names)) continue;
                Class<?>[] params = method.getParameterTypes();
                if (params.length == 1 && params[0].isAssignableFrom(argumentType)) {
                    method.setAccessible(true);
                    return method;
                }
            }
            for (Method method : current.getMethods()) {
                if (!matchesName(method.getName(), names)) continue;
                Class<?>[] params = method.getParameterTypes();
                if (params.length == 1 && params[0].isAssignableFrom(argumentType)) {
                    method.setAccessible(true);
                    return method;
                }
            }
        }
        return null;
    }

    private static boolean matchesName(String actual, String... names) {
        for (String name : names) {
            if (actual.equals(name)) return true;
        }
        return false;
    }
}
