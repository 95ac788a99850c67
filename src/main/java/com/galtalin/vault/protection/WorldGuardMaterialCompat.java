/*
 * Puts the mod's coin and roulette ball into WorldGuard's static material flag map, each with
 * value 0, without linking against Bukkit at compile time. Each ensureRegistered call finds the
 * WorldGuard plugin through Bukkit's plugin manager and reads the map. It then resolves every
 * MATERIALS entry to a Material, first by matching Material constants and then by converting the
 * registered item through CraftMagicNumbers. The static complete and attempts fields stop further
 * work once every entry is stored or after 200 calls.
 */
package com.galtalin.vault.protection;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;

/**
 * Adds Vault-owned items to WorldGuard's runtime material flag map, looked up
 * reflectively so the class also loads when Bukkit or WorldGuard are absent.
 */
public final class WorldGuardMaterialCompat {
    /**
     * Calls 1 to 200 each make a full attempt; call 201 sets complete, and every later call
     * returns at once.
     */
    private static final int MAX_ATTEMPTS = 200;
    /**
     * Set once all MATERIALS are stored or the attempt cap is passed, and never cleared.
     */
    private static boolean complete;
    private static int attempts;

    private WorldGuardMaterialCompat() {
    }

    public static void ensureRegistered() {
        if (complete) {
            return;
        }
        attempts++;
        if (attempts > MAX_ATTEMPTS) {
            complete = true;
            return;
        }

        try {
            Object worldGuard = bukkitPlugin("WorldGuard");
            // Missing plugin manager or WorldGuard plugin: this returns without setting complete,
            // so a later call tries again, but this call still counts toward the cap.
            if (worldGuard == null) {
                return;
            }
            Object flagsObject = materialFlags(worldGuard);
            // A null or non-Map field value skips this attempt the same way.
            if (!(flagsObject instanceof Map<?, ?> uncastFlags)) {
                return;
            }

            // The cast is unchecked, so the map's real key and value types are not verified before
            // the put.
            @SuppressWarnings({"rawtypes", "unchecked"})
            Map<Object, Integer> flags = (Map) uncastFlags;
            int registered = 0;
            for (MaterialSpec spec : MATERIALS) {
                Object material = resolveMaterial(spec);
                if (material == null) {
                    continue;
                }
                // put replaces any existing flag value for that material with 0, and re-putting it
                // on a later attempt leaves the same mapping.
                flags.put(material, 0);
                registered++;
            }
            // Completion needs every spec resolved. With the coin found and the ball not,
            // registered is 1 of 2, so later calls retry both.
            if (registered == MATERIALS.length) {
                complete = true;
            }
        } catch (Throwable ignored) {
            // Retried on the next call until the attempt limit is reached.
        }
    }

    /**
     * The Materials class is loaded through the WorldGuard plugin's own class loader, since plugin
     * classes may not be visible from this class's loader. setAccessible lets a non-public field
     * be read.
     */
    private static Object materialFlags(Object worldGuard) throws ReflectiveOperationException {
        Class<?> materials = Class.forName("com.sk89q.worldguard.bukkit.util.Materials", true,
                worldGuard.getClass().getClassLoader());
        Field field = materials.getDeclaredField("MATERIAL_FLAGS");
        field.setAccessible(true);
        return field.get(null);
    }

    /**
     * Returns null when Bukkit has no plugin manager, and otherwise getPlugin's result, which is
     * null when no plugin of that name is loaded. Without Bukkit, Class.forName throws, and the
     * catch in ensureRegistered absorbs it.
     */
    private static Object bukkitPlugin(String name) throws ReflectiveOperationException {
        Class<?> bukkitClass = Class.forName("org.bukkit.Bukkit");
        Object pluginManager = bukkitClass.getMethod("getPluginManager").invoke(null);
        if (pluginManager == null) {
            return null;
        }
        Method getPlugin = pluginManager.getClass().getMethod("getPlugin", String.class);
        return getPlugin.invoke(pluginManager, name);
    }

    /**
     * A matching Material constant takes priority; the registry holder path is tried only when no
     * constant matches.
     */
    private static Object resolveMaterial(MaterialSpec spec) throws ReflectiveOperationException {
        Object byKey = resolveByNamespacedKey(spec.namespacedKey, spec.enumName);
        if (byKey != null) {
            return byKey;
        }
        return resolveFromRegistryObject(spec.ownerClass, spec.fieldName);
    }

    /**
     * Reads the public static holder field, calls its no-argument get() to obtain the registered
     * item, then asks a static getMaterial to map that item to a Material. Returns null if the
     * holder, the item or every candidate getMaterial yields nothing. A missing field or a
     * throwing get() ends the whole ensureRegistered attempt.
     */
    private static Object resolveFromRegistryObject(String ownerClass, String fieldName)
            throws ReflectiveOperationException {
        Class<?> owner = Class.forName(ownerClass);
        Field registryObject = owner.getField(fieldName);
        Object value = registryObject.get(null);
        if (value == null) {
            return null;
        }
        Method getter = value.getClass().getMethod("get");
        Object item = getter.invoke(value);
        if (item == null) {
            return null;
        }

        // The versioned package is tried before the unversioned one, and the first non-null
        // Material returned ends the search.
        for (String className : new String[]{
                "org.bukkit.craftbukkit.v1_20_R1.util.CraftMagicNumbers",
                "org.bukkit.craftbukkit.util.CraftMagicNumbers"
        }) {
            try {
                Class<?> magic = Class.forName(className);
                // getMaterial overloads are matched by shape: static, one parameter, and a
                // parameter type that accepts this item object. All others are skipped rather than
                // invoked.
                for (Method method : magic.getMethods()) {
                    Class<?>[] params = method.getParameterTypes();
                    if (!"getMaterial".equals(method.getName())
                            || !Modifier.isStatic(method.getModifiers())
                            || params.length != 1
                            || !params[0].isInstance(item)) {
                        continue;
                    }
                    Object material = method.invoke(null, item);
                    if (material != null) {
                        return material;
                    }
                }
            } catch (ClassNotFoundException ignored) {
                // CraftMagicNumbers may live in a versioned or an unversioned package.
            }
        }
        return null;
    }

    /**
     * Scans Material.values() case-insensitively. Each constant's key string, e.g.
     * arctanias_vault:roulette_ball, is compared first, then its string form against both the key
     * and the enum name. Returns null when nothing matches.
     */
    private static Object resolveByNamespacedKey(String namespacedKey, String enumName)
            throws ReflectiveOperationException {
        Class<?> material = Class.forName("org.bukkit.Material");
        Object valuesObject = material.getMethod("values").invoke(null);
        if (!(valuesObject instanceof Object[] values)) {
            return null;
        }
        Method getKey = null;
        try {
            getKey = material.getMethod("getKey");
        } catch (ReflectiveOperationException ignored) {
            // Without getKey only the name comparison below is used.
        }
        for (Object candidate : values) {
            if (candidate == null) {
                continue;
            }
            try {
                if (getKey != null && namespacedKey.equalsIgnoreCase(String.valueOf(getKey.invoke(candidate)))) {
                    return candidate;
                }
            } catch (ReflectiveOperationException ignored) {
                // Try the string fallback below.
            }
            String name = String.valueOf(candidate);
            if (namespacedKey.equalsIgnoreCase(name) || enumName.equalsIgnoreCase(name)) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Describes one item two ways: ownerClass and fieldName point at a public static registry
     * holder for the conversion path, while namespacedKey and enumName are matched against
     * Material constants.
     */
    private static final class MaterialSpec {
        final String ownerClass;
        final String fieldName;
        final String namespacedKey;
        final String enumName;

        MaterialSpec(String ownerClass, String fieldName, String namespacedKey, String enumName) {
            this.ownerClass = ownerClass;
            this.fieldName = fieldName;
            this.namespacedKey = namespacedKey;
            this.enumName = enumName;
        }
    }

    /**
     * Every entry here must resolve before ensureRegistered stops early, so an entry that never
     * resolves keeps retries going until the cap.
     */
    private static final MaterialSpec[] MATERIALS = new MaterialSpec[]{
            new MaterialSpec("com.galtalin.vault.registry.KubeJsItems", "ARCTANIUM_COIN",
                    "arctanias_vault:arctanium_coin", "ARCTANIAS_VAULT_ARCTANIUM_COIN"),
            new MaterialSpec("com.galtalin.vault.roulette.RouletteWheelRegistration", "ROULETTE_BALL",
                    "arctanias_vault:roulette_ball", "ARCTANIAS_VAULT_ROULETTE_BALL")
    };
}
