/*
 * Decides whether a player object is in a cold condition, working entirely through reflection so
 * no game types are needed at compile time. isColdLifeSupportActive tries the signals in a fixed
 * order: freeze-related boolean methods, then numeric freeze methods, then boolean fields with
 * freeze words in their names, then nearby blocks, and last the biome. All lookups go through
 * invokeNoArg, invokeOneArg or a field scan, which swallow failures and return null, 0.0 or false,
 * so a missing member just moves the search on. Block, fluid and biome checks all come down to
 * matching their string forms in looksCold.
 */
package com.galtalin.arctanianarmor;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

public final class ColdLifeSupportHooks {
    private ColdLifeSupportHooks() {
    }

    /**
     * Returns true on the first signal that fires, and a null player gives false. Each later,
     * costlier step runs only when every earlier one found nothing.
     */
    public static boolean isColdLifeSupportActive(Object player) {
        if (player == null) return false;

        // Freeze-related methods, looked up reflectively under several aliases.
        if (boolNoArg(player,
                "shouldEscapePowderSnow",
                "isInPowderSnow",
                "wasInPowderSnow",
                "isFreezing",
                "isFrozen",
                "isFullyFrozen",

                // Obfuscated mapping names.
                "m_146887_",
                "m_146888_",
                "m_146889_",
                "m_146890_",
                "m_146891_",
                "m_146892_",
                "m_146893_",
                "m_146894_",
                "m_146895_",
                "m_146896_",
                "m_146897_",
                "m_146898_",
                "m_146899_",
                "m_146900_",
                "m_146901_",
                "m_146902_")) {
            return true;
        }

        // Any result above 0.001 counts, so a frozen-tick count of 1 or a scale of 0.01 triggers.
        // Zero, or a method that can't be found (read as 0.0), does not.
        if (numberNoArg(player,
                "getFrozenTicks",
                "getTicksFrozen",
                "getFreezingScale",
                "getPercentFrozen",

                // Obfuscated mapping names.
                "m_146887_",
                "m_146888_",
                "m_146889_",
                "m_146890_",
                "m_146891_",
                "m_146892_",
                "m_146893_",
                "m_146894_",
                "m_146895_",
                "m_146896_",
                "m_146897_",
                "m_146898_",
                "m_146899_",
                "m_146900_",
                "m_146901_",
                "m_146902_") > 0.001) {
            return true;
        }

        // Each call scans the player's whole class chain for boolean fields whose names contain
        // the word; one true value is enough.
        if (booleanFieldLooksActive(player, "powder")
                || booleanFieldLooksActive(player, "snow")
                || booleanFieldLooksActive(player, "frozen")) {
            return true;
        }

        // Fallback: look for cold blocks around the player.
        if (touchingColdBlock(player)) return true;

        // Last fallback: the player stands in a cold biome.
        return isInColdBiome(player);
    }

    /**
     * Returns false if the level is missing or any reflective step throws.
     */
    private static boolean touchingColdBlock(Object player) {
        try {
            Object level = invokeNoArg(player, "level", "m_9236_");
            if (level == null) return false;

            Object feetPos = invokeNoArg(player, "blockPosition", "m_20183_");
            double x = numberNoArg(player, "getX", "m_20185_");
            double y = numberNoArg(player, "getY", "m_20186_");
            double z = numberNoArg(player, "getZ", "m_20189_");

            // Sample a grid of points around the player's body, from below the feet up to head height.
            double[] xs = {x - 0.50D, x - 0.25D, x, x + 0.25D, x + 0.50D};
            double[] ys = {y - 0.15D, y + 0.05D, y + 0.35D, y + 0.75D, y + 1.15D, y + 1.55D};
            double[] zs = {z - 0.50D, z - 0.25D, z, z + 0.25D, z + 0.50D};

            // The 5 x, 6 y and 5 z offsets give 150 sample points, each floored to block
            // coordinates. At x = 10.3 the samples 9.8, 10.05, 10.3, 10.55 and 10.8 map to blocks
            // 9, 10, 10, 10 and 10, so the same block is often tested more than once.
            for (double sx : xs) {
                for (double sy : ys) {
                    for (double sz : zs) {
                        // feetPos only supplies the class whose (int, int, int) constructor builds
                        // each sample. If it is null or has no such constructor, pos is null and
                        // the sample is skipped.
                        Object pos = newBlockPos(feetPos, floor(sx), floor(sy), floor(sz));
                        if (pos == null) continue;
                        if (stateAtLooksCold(level, pos)) return true;
                    }
                }
            }

            // Also check the blocks directly around the feet position.
            feetPos = invokeNoArg(player, "blockPosition", "m_20183_");
            if (feetPos != null && scanAroundPos(level, feetPos)) return true;

            // After the grid, the block reported by getOnPos is also scanned along with its
            // neighbours.
            Object onPos = invokeNoArg(player, "getOnPos", "m_20185_", "m_20183_");
            return onPos != null && scanAroundPos(level, onPos);
        } catch (Throwable ignored) {
        }

        return false;
    }

    /**
     * Tests the position itself, then one above, one below and two above. If "above" can't be
     * resolved, the two-above check is skipped too.
     */
    private static boolean scanAroundPos(Object level, Object pos) {
        if (stateAtLooksCold(level, pos)) return true;

        Object up = invokeNoArg(pos, "above", "m_7494_");
        if (up != null && stateAtLooksCold(level, up)) return true;

        Object down = invokeNoArg(pos, "below", "m_7495_");
        if (down != null && stateAtLooksCold(level, down)) return true;

        Object twoAbove = up == null ? null : invokeNoArg(up, "above", "m_7494_");
        if (twoAbove != null && stateAtLooksCold(level, twoAbove)) return true;

        return false;
    }

    private static boolean stateAtLooksCold(Object level, Object pos) {
        // invokeOneArg picks a getBlockState overload whose single parameter accepts pos.
        Object blockState = invokeOneArg(level, pos, "getBlockState", "m_8055_");
        return stateLooksCold(blockState);
    }

    /**
     * Tries ever more specific strings in turn: the state's text, the block's text, its
     * description id, its display name, and last the fluid state. The first match wins.
     */
    private static boolean stateLooksCold(Object blockState) {
        if (blockState == null) return false;

        if (looksCold(String.valueOf(blockState))) return true;

        Object block = invokeNoArg(blockState, "getBlock", "m_60734_");
        if (block != null) {
            if (looksCold(String.valueOf(block))) return true;

            Object descriptionId = invokeNoArg(block, "getDescriptionId", "m_7705_", "m_6152_");
            if (descriptionId != null && looksCold(String.valueOf(descriptionId))) return true;

            Object name = invokeNoArg(block, "getName", "m_142194_");
            if (name != null && looksCold(String.valueOf(name))) return true;
        }

        Object fluidState = invokeNoArg(blockState, "getFluidState", "m_60819_");
        return fluidState != null && looksCold(String.valueOf(fluidState));
    }

    private static boolean isInColdBiome(Object player) {
        try {
            Object level = invokeNoArg(player, "level", "m_9236_");
            Object pos = invokeNoArg(player, "blockPosition", "m_20183_");
            if (level == null || pos == null) return false;

            // The biome is looked up at the player's block position. The holder's text is tested
            // first, then the biome value it wraps.
            Object holder = invokeOneArg(level, pos, "getBiome", "m_204166_");
            if (holder == null) return false;

            if (looksCold(String.valueOf(holder))) return true;

            Object biome = invokeNoArg(holder, "value", "m_203334_");
            if (biome == null) return false;

            if (looksCold(String.valueOf(biome))) return true;

            // Temperatures from just above -100 up to 0.20 count as cold. For example, 0.15 is
            // cold and 0.8 is not.
            double baseTemperature = numberNoArg(biome, "getBaseTemperature", "m_47427_");
            return baseTemperature > -100.0D && baseTemperature <= 0.20D;
        } catch (Throwable ignored) {
        }

        return false;
    }

    /**
     * Lower-casing with Locale.ROOT keeps the match independent of the default locale. Removing
     * "snowy=false" stops a state string such as "grass_block[snowy=false]" from matching "snow",
     * while "snowy=true" still matches.
     */
    private static boolean looksCold(String text) {
        if (text == null || text.isEmpty()) return false;

        String lower = text.toLowerCase(Locale.ROOT).replace("snowy=false", "");
        if (lower.contains("powder_snow") || lower.contains("powder snow") || lower.contains("powder-snow")) return true;
        if (lower.contains("snow") || lower.contains("frozen") || lower.contains("freeze") || lower.contains("frost") || lower.contains("ice")) return true;

        // Stripping every non-alphanumeric character lets spaced or punctuated spellings compare
        // in joined form, e.g. "Packed Ice" becomes "packedice".
        String compact = lower.replaceAll("[^a-z0-9]", "");
        return compact.contains("powdersnow") || compact.contains("frostedice") || compact.contains("packedice") || compact.contains("blueice");
    }

    /**
     * The int cast truncates toward zero, so negative fractions need one less. -0.3 casts to 0,
     * and since -0.3 < 0 the result is -1. 2.7 gives 2, and -2.0 stays -2.
     */
    private static int floor(double value) {
        int i = (int) value;
        return value < (double) i ? i - 1 : i;
    }

    private static Object newBlockPos(Object sample, int x, int y, int z) {
        if (sample == null) return null;

        try {
            // The public constructor is tried first. The declared-constructor attempt below also
            // reaches non-public ones.
            Constructor<?> ctor = sample.getClass().getConstructor(int.class, int.class, int.class);
            ctor.setAccessible(true);
            return ctor.newInstance(x, y, z);
        } catch (Throwable ignored) {
        }

        try {
            Constructor<?> ctor = sample.getClass().getDeclaredConstructor(int.class, int.class, int.class);
            ctor.setAccessible(true);
            return ctor.newInstance(x, y, z);
        } catch (Throwable ignored) {
        }

        return null;
    }

    /**
     * Only a Boolean true counts. Null, a non-boolean result or a missing method gives false.
     */
    private static boolean boolNoArg(Object target, String... names) {
        Object value = invokeNoArg(target, names);
        return value instanceof Boolean && (Boolean) value;
    }

    /**
     * Null, a non-number or a missing method gives 0.0, so callers cannot tell a missing method
     * from a real zero.
     */
    private static double numberNoArg(Object target, String... names) {
        Object value = invokeNoArg(target, names);
        return value instanceof Number ? ((Number) value).doubleValue() : 0.0D;
    }

    private static boolean booleanFieldLooksActive(Object target, String word) {
        if (target == null) return false;

        Class<?> type = target.getClass();
        while (type != null) {
            Field[] fields = type.getDeclaredFields();
            for (Field field : fields) {
                try {
                    Class<?> fieldType = field.getType();
                    if (fieldType != boolean.class && fieldType != Boolean.class) continue;
                    // This is a substring test on the lower-cased name, so "snow" matches a field
                    // named inPowderSnow.
                    if (!field.getName().toLowerCase(Locale.ROOT).contains(word)) continue;

                    field.setAccessible(true);
                    Object value = field.get(target);
                    if (value instanceof Boolean && (Boolean) value) return true;
                } catch (Throwable ignored) {
                }
            }

            type = type.getSuperclass();
        }

        return false;
    }

    /**
     * Tries each name in order, first walking the declared methods of the class and its
     * superclasses, then the public methods. The first call that completes returns its value, even
     * null. If a call throws, the search moves on.
     */
    private static Object invokeNoArg(Object target, String... names) {
        if (target == null) return null;

        for (String name : names) {
            for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
                try {
                    Method method = type.getDeclaredMethod(name);
                    if (method.getParameterCount() != 0) continue;
                    method.setAccessible(true);
                    return method.invoke(target);
                } catch (Throwable ignored) {
                }
            }

            // getMethod also finds public methods inherited from interfaces, which the superclass
            // walk above does not reach.
            try {
                Method method = target.getClass().getMethod(name);
                if (method.getParameterCount() != 0) continue;
                method.setAccessible(true);
                return method.invoke(target);
            } catch (Throwable ignored) {
            }
        }

        return null;
    }

    /**
     * Finds a one-parameter method with the given name whose parameter type accepts arg. It
     * searches declared methods up the class chain first, then public methods, and returns the
     * first call that completes, or null if none does.
     */
    private static Object invokeOneArg(Object target, Object arg, String... names) {
        if (target == null || arg == null) return null;

        for (String name : names) {
            Class<?> type = target.getClass();
            while (type != null) {
                Method[] methods = type.getDeclaredMethods();
                for (Method method : methods) {
                    try {
                        if (!method.getName().equals(name)) continue;
                        if (method.getParameterCount() != 1) continue;

                        Class<?> paramType = method.getParameterTypes()[0];
                        // arg always arrives boxed, and isInstance on a primitive class is always
                        // false. So a method taking int is matched through Integer instead.
                        if (!wrap(paramType).isInstance(arg)) continue;

                        method.setAccessible(true);
                        return method.invoke(target, arg);
                    } catch (Throwable ignored) {
                    }
                }

                type = type.getSuperclass();
            }

            for (Method method : target.getClass().getMethods()) {
                try {
                    if (!method.getName().equals(name)) continue;
                    if (method.getParameterCount() != 1) continue;

                    Class<?> paramType = method.getParameterTypes()[0];
                    if (!wrap(paramType).isInstance(arg)) continue;

                    method.setAccessible(true);
                    return method.invoke(target, arg);
                } catch (Throwable ignored) {
                }
            }
        }

        return null;
    }

    /**
     * Maps each primitive class to its wrapper, e.g. int to Integer. Reference types are returned
     * unchanged.
     */
    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) return type;
        if (type == int.class) return Integer.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == long.class) return Long.class;
        if (type == boolean.class) return Boolean.class;
        if (type == byte.class) return Byte.class;
        if (type == short.class) return Short.class;
        if (type == char.class) return Character.class;
        if (type == void.class) return Void.class;
        return type;
    }
}
