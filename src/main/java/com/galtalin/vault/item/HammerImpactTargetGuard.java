/*
 * Decides by reflection whether an entity may be struck by a hammer impact: it must be a
 * LivingEntity and must not be protected. Protection is checked in order: null, armor stand, a
 * package prefix anywhere in the class chain, then the entity type's string form and its Forge
 * registry key matched against NPC-like substrings. Each class is looked up by name, and a failed
 * lookup counts as "not an instance", so a missing class disables that one check instead of
 * throwing.
 */
package com.galtalin.vault.item;

import java.lang.reflect.Method;

/**
 * Target classification used by the hammer impact patch.
 *
 * Rules:
 * - living entities are impact targets unless protected
 * - ArmorStand instances are always protected
 * - entities whose class or entity type looks like an NPC are always protected
 * - everything else is not an impact target
 */
public final class HammerImpactTargetGuard {
    private HammerImpactTargetGuard() {
    }

    public static boolean isValidImpactTarget(Object entity) {
        // Class.isInstance is false for null, so a null entity is rejected here before isProtected
        // sees it.
        if (!isInstance(entity, "net.minecraft.world.entity.LivingEntity")) {
            return false;
        }
        return !isProtected(entity);
    }

    public static boolean isProtected(Object entity) {
        if (entity == null) {
            // Null counts as protected, so this public check never reports a null entity as a fair
            // target.
            return true;
        }
        if (isInstance(entity, "net.minecraft.world.entity.decoration.ArmorStand")) {
            return true;
        }
        if (classHierarchyLooksNpc(entity.getClass())) {
            return true;
        }
        return entityTypeLooksNpc(entity);
    }

    private static boolean isInstance(Object entity, String className) {
        try {
            // If the named class cannot be loaded the answer is false, which turns the armor stand
            // rule off rather than protecting everything.
            Class<?> type = Class.forName(className);
            return type.isInstance(entity);
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean classHierarchyLooksNpc(Class<?> type) {
        Class<?> current = type;
        while (current != null) {
            // Every class up the chain is tested, so a mod class that extends one under that
            // package prefix is protected too.
            String name = lower(current.getName());
            if (name.startsWith("noppes.npcs.entity.")) {
                return true;
            }
            current = current.getSuperclass();
        }
        return false;
    }

    private static boolean entityTypeLooksNpc(Object entity) {
        Object entityType = invokeNoArg(entity, "getType", "m_6095_");
        // String.valueOf turns a null type into "null", which matches none of the substrings, so
        // the registry-key check still runs.
        if (looksNpc(String.valueOf(entityType))) {
            return true;
        }
        // A registry id such as "somemod:easy_npc_guard" matches through its "easy_npc" part even
        // when the type's string form does not.
        return looksNpc(String.valueOf(forgeRegistryKey(entityType)));
    }

    private static Object forgeRegistryKey(Object entityType) {
        if (entityType == null) {
            return null;
        }
        try {
            Class<?> forgeRegistries = Class.forName("net.minecraftforge.registries.ForgeRegistries");
            Object entityTypes = forgeRegistries.getField("ENTITY_TYPES").get(null);
            if (entityTypes == null) {
                return null;
            }
            // The first public one-argument getKey whose parameter type accepts this entity type
            // is invoked; if none fits, the result is null and no match is found.
            for (Method method : entityTypes.getClass().getMethods()) {
                if (!"getKey".equals(method.getName()) || method.getParameterCount() != 1) {
                    continue;
                }
                Class<?>[] params = method.getParameterTypes();
                if (!params[0].isInstance(entityType)) {
                    continue;
                }
                method.setAccessible(true);
                return method.invoke(entityTypes, entityType);
            }
            return null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Each entity tag's text is checked against the NPC substrings; a result that is not Iterable
     * counts as no match.
     */
    private static boolean tagsLookNpc(Object entity) {
        Object tags = invokeNoArg(entity, "getTags", "m_19880_");
        if (!(tags instanceof Iterable)) {
            return false;
        }
        try {
            for (Object tag : (Iterable<?>) tags) {
                if (looksNpc(String.valueOf(tag))) {
                    return true;
                }
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    private static boolean persistentDataLooksNpc(Object entity) {
        // Only the readable name is tried, and the whole persistent-data text is scanned, so an
        // NPC-like substring in any key or value would match.
        Object persistentData = invokeNoArg(entity, "getPersistentData");
        return looksNpc(String.valueOf(persistentData));
    }

    /**
     * Names are tried in order, and for each one the first public no-argument method with that
     * name is invoked; an exception moves on to the next name.
     */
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

    /**
     * Matching is case-insensitive substring search, so any text containing "citizen", such as
     * "somemod:citizen_guard", counts as an NPC.
     */
    private static boolean looksNpc(String value) {
        String text = lower(value);
        return text.contains("noppes.npcs")
            || text.contains("customnpcs")
            || text.contains("custom_npc")
            || text.contains("entitynpc")
            || text.contains("entity_npc")
            || text.contains("citizen")
            || text.contains("taterzen")
            || text.contains("easy_npc")
            || text.contains("easynpc");
    }

    private static String lower(String value) {
        return value == null ? "" : value.toLowerCase();
    }
}
