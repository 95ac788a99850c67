/*
 * Decides, using reflection alone, whether an object is a tornado marker. A marker is an
 * item-display entity that is not reported dead and that either shows an item whose
 * CustomModelData falls in a three-value range or carries one of two tag strings in some Set
 * field. isMarker runs these checks in that order. The stack search, the tag lookup and the
 * tag-string scan each walk the class hierarchy. Any reflective failure is swallowed and treated
 * as a non-match, except in the alive check, where it counts as alive.
 */
package com.galtalin.arctanianarmor.client;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Set;

/**
 * Reflection-only helpers for finding Obsidian Ripstick tornado markers.
 */
public final class TornadoMarkerCompat {
    private static final String ITEM_DISPLAY_CLASS = "net.minecraft.world.entity.Display$ItemDisplay";
    private static final String WISP_TAG = "galtalin_obsidian_ripstick_tornado_wisp";
    private static final String TORNADO_TAG = "galtalin_obsidian_ripstick_tornado";
    private static final int CMD_BASE = 910119;

    private TornadoMarkerCompat() {
    }

    public static boolean isMarker(Object entity) {
        if (entity == null) return false;
        if (!isItemDisplay(entity)) return false;
        if (!isAliveCompat(entity)) return false;
        if (hasTornadoMarkerStack(entity)) return true;

        // Fallback: look for the marker entity tags.
        return hasTagCompat(entity, WISP_TAG) || hasTagCompat(entity, TORNADO_TAG);
    }

    private static boolean isItemDisplay(Object entity) {
        // Compares class names along the superclass chain, so subclasses of the item display also
        // qualify.
        for (Class<?> current = entity.getClass(); current != null; current = current.getSuperclass()) {
            if (ITEM_DISPLAY_CLASS.equals(current.getName())) {
                return true;
            }
        }
        return false;
    }

    private static boolean isAliveCompat(Object entity) {
        try {
            Object value = entity.getClass().getMethod("m_6084_").invoke(entity);
            // Only a Boolean false rejects. A non-Boolean result, or a missing public m_6084_ that
            // makes getMethod throw, counts as alive.
            return !(value instanceof Boolean) || (Boolean) value;
        } catch (Throwable ignored) {
            return true;
        }
    }

    private static boolean hasTornadoMarkerStack(Object entity) {
        Object stack = findDisplayedItemStack(entity);
        if (stack == null) return false;

        int cmd = readCustomModelData(stack);
        // Accepted values are 910119, 910120 and 910121; a missing tag or an unreadable value
        // gives 0, which never matches.
        return cmd >= CMD_BASE && cmd <= CMD_BASE + 2;
    }

    private static Object findDisplayedItemStack(Object entity) {
        // Returns the result of the first non-static, no-arg method declared to return ItemStack
        // that gives non-null, checking the class before its superclasses. Within one class
        // getDeclaredMethods has no set order, so when there are several such methods, which one
        // answers is not fixed.
        for (Class<?> owner = entity.getClass(); owner != null; owner = owner.getSuperclass()) {
            Method[] methods;
            try {
                methods = owner.getDeclaredMethods();
            } catch (Throwable ignored) {
                continue;
            }

            for (Method method : methods) {
                try {
                    if (method.getParameterCount() != 0 || Modifier.isStatic(method.getModifiers())) continue;
                    Class<?> ret = method.getReturnType();
                    if (ret == null || !"net.minecraft.world.item.ItemStack".equals(ret.getName())) continue;

                    method.setAccessible(true);
                    Object stack = method.invoke(entity);
                    if (stack != null) return stack;
                } catch (Throwable ignored) {
                }
            }
        }
        return null;
    }

    private static int readCustomModelData(Object stack) {
        Object tag = findStackTag(stack);
        if (tag == null) return 0;

        try {
            Object value = tag.getClass()
                    .getMethod("m_128451_", String.class)
                    .invoke(tag, "CustomModelData");
            // Any Integer result from m_128451_ is returned as it is; the string scan below runs
            // only when that call throws or yields something else.
            if (value instanceof Integer) {
                return (Integer) value;
            }
        } catch (Throwable ignored) {
        }

        // Fallback: parse the compound's string form for CustomModelData.
        try {
            String raw = String.valueOf(tag);
            // Takes the first run of digits after the key, allowing one leading minus.
            // "{CustomModelData:910120,...}" gives the tail "CustomModelData:910120,..." and
            // returns 910120. A number too large for int makes parseInt throw, and the result is
            // 0.
            int idx = raw.indexOf("CustomModelData");
            if (idx < 0) return 0;
            String tail = raw.substring(idx);
            StringBuilder digits = new StringBuilder();
            boolean started = false;
            for (int i = 0; i < tail.length(); i++) {
                char c = tail.charAt(i);
                if (Character.isDigit(c) || (c == '-' && !started)) {
                    started = true;
                    digits.append(c);
                } else if (started) {
                    break;
                }
            }
            return digits.length() == 0 ? 0 : Integer.parseInt(digits.toString());
        } catch (Throwable ignored) {
        }

        return 0;
    }

    private static Object findStackTag(Object stack) {
        // Public no-arg methods are tried first by exact name. Only a result whose runtime class
        // is exactly CompoundTag is taken, so a subclass instance falls through to the scan below.
        String[] exactNames = new String[]{"m_41783_", "m_41784_"};
        for (String name : exactNames) {
            try {
                Object value = stack.getClass().getMethod(name).invoke(stack);
                if (value != null && value.getClass().getName().equals("net.minecraft.nbt.CompoundTag")) {
                    return value;
                }
            } catch (Throwable ignored) {
            }
        }

        // Same scan as findDisplayedItemStack, keyed on a declared CompoundTag return type instead
        // of ItemStack.
        for (Class<?> owner = stack.getClass(); owner != null; owner = owner.getSuperclass()) {
            Method[] methods;
            try {
                methods = owner.getDeclaredMethods();
            } catch (Throwable ignored) {
                continue;
            }

            for (Method method : methods) {
                try {
                    if (method.getParameterCount() != 0 || Modifier.isStatic(method.getModifiers())) continue;
                    Class<?> ret = method.getReturnType();
                    if (ret == null || !"net.minecraft.nbt.CompoundTag".equals(ret.getName())) continue;

                    method.setAccessible(true);
                    Object tag = method.invoke(stack);
                    if (tag != null) return tag;
                } catch (Throwable ignored) {
                }
            }
        }
        return null;
    }

    private static boolean hasTagCompat(Object entity, String tag) {
        for (Class<?> owner = entity.getClass(); owner != null; owner = owner.getSuperclass()) {
            Field[] fields;
            try {
                fields = owner.getDeclaredFields();
            } catch (Throwable ignored) {
                continue;
            }

            for (Field field : fields) {
                try {
                    // Checks every Set-typed field in the hierarchy rather than one specific
                    // field, so any set holding the tag string marks the entity.
                    if (!Set.class.isAssignableFrom(field.getType())) continue;
                    field.setAccessible(true);
                    Object value = field.get(entity);
                    if (value instanceof Set && ((Set<?>) value).contains(tag)) {
                        return true;
                    }
                } catch (Throwable ignored) {
                }
            }
        }
        return false;
    }
}
