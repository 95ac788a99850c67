/*
 * Answers whether claim plugins let a player use, break or place a block or interact with an
 * entity, reaching FTB Chunks, WorldGuard and GriefPrevention only through reflection, so none of
 * them is needed to compile or run. Each public check returns true when there is no player or
 * level or when the level's f_46443_ flag is set, and otherwise joins per-plugin denial tests with
 * short-circuit AND, so the first refusal ends the chain. Every denial test catches Throwable and
 * returns false, so an absent plugin or a mismatched method counts as allowing. Bukkit-side tests
 * convert the player, entity and block through getBukkitEntity, getWorld and getBlockAt.
 */
package com.galtalin.vault.protection;

import java.lang.reflect.Method;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Checks claim/region protection through reflection.
 *
 * Supported adapters:
 * - FTB Chunks via its API
 * - WorldGuard via Bukkit plugin access
 * - GriefPrevention via its Bukkit API
 */
public final class ClaimProtectionHooks {
    /**
     * Classes are loaded by name on each call, so these plugins only have to be present at the
     * time of a check.
     */
    private static final String FTB_API_CLASS = "dev.ftb.mods.ftbchunks.api.FTBChunksAPI";
    private static final String FTB_MANAGER_CLASS = "dev.ftb.mods.ftbchunks.api.ClaimedChunkManager";
    private static final String FTB_PROTECTION_CLASS = "dev.ftb.mods.ftbchunks.api.Protection";

    private static final String WG_PLUGIN_CLASS = "com.sk89q.worldguard.bukkit.WorldGuardPlugin";
    private static final String BUKKIT_PLAYER_CLASS = "org.bukkit.entity.Player";
    private static final String BUKKIT_WORLD_CLASS = "org.bukkit.World";
    private static final String BUKKIT_BLOCK_CLASS = "org.bukkit.block.Block";
    private static final String BUKKIT_LOCATION_CLASS = "org.bukkit.Location";
    private static final String BUKKIT_MATERIAL_CLASS = "org.bukkit.Material";
    private static final String BUKKIT_ENTITY_CLASS = "org.bukkit.entity.Entity";

    private static final String GP_PLUGIN_CLASS = "me.ryanhamshire.GriefPrevention.GriefPrevention";

    private ClaimProtectionHooks() {
    }

    public static boolean canUseBlock(Player player, Level level, BlockPos pos, InteractionHand hand) {
        if (!shouldCheck(player, level)) {
            return true;
        }

        // The FTB test gets a null target because only a block is involved; the method name passed
        // to the WorldGuard test selects its block-interact query.
        return !ftbDenies(player, hand, pos, "INTERACT_BLOCK", null)
                && !worldGuardDeniesBlock(player, level, pos, "testBlockInteract")
                && !griefPreventionDeniesUse(player, level, pos);
    }

    public static boolean canEditBlock(Player player, Level level, BlockPos pos) {
        if (!shouldCheck(player, level)) {
            return true;
        }

        // Breaking skips WorldGuard; FTB's EDIT_BLOCK protection and GriefPrevention's break rule
        // decide.
        return !ftbDenies(player, InteractionHand.MAIN_HAND, pos, "EDIT_BLOCK", null)
                && !griefPreventionDeniesBreak(player, level, pos);
    }

    public static boolean canPlaceBlock(Player player, Level level, BlockPos pos, BlockState state) {
        if (!shouldCheck(player, level)) {
            return true;
        }

        // Placement also uses FTB's EDIT_BLOCK, then GriefPrevention's build rule, which needs the
        // state to resolve a Bukkit material.
        return !ftbDenies(player, InteractionHand.MAIN_HAND, pos, "EDIT_BLOCK", null)
                && !griefPreventionDeniesBuild(player, level, pos, state);
    }

    public static boolean canInteractEntity(Player player, Entity target, BlockPos fallbackPos) {
        // The level comes from the player; a null player leaves it null so shouldCheck fails.
        // fallbackPos stands in for a block position in the FTB and GriefPrevention tests, which
        // judge the claim there.
        Level level = player == null ? null : player.m_9236_();
        if (!shouldCheck(player, level)) {
            return true;
        }

        return !ftbDenies(player, InteractionHand.MAIN_HAND, fallbackPos, "INTERACT_ENTITY", target)
                && !worldGuardDeniesEntityInteract(player, target)
                && !griefPreventionDeniesUse(player, level, fallbackPos);
    }

    /**
     * Checks run only with a player and level present and the f_46443_ flag false; otherwise every
     * public check allows.
     */
    private static boolean shouldCheck(Player player, Level level) {
        return player != null && level != null && !level.f_46443_;
    }

    /**
     * Gets the FTB Chunks API from its static api() method and reports not-denied unless
     * isManagerLoaded returns exactly TRUE; it then reads the named constant from Protection and
     * calls shouldPreventInteraction on the manager. Only a TRUE return denies, while null, false
     * or any missing class, field or method allows.
     */
    private static boolean ftbDenies(Player player, InteractionHand hand, BlockPos pos, String protectionName, Entity target) {
        try {
            Class<?> apiClass = Class.forName(FTB_API_CLASS);
            Object api = apiClass.getMethod("api").invoke(null);
            if (api == null || !Boolean.TRUE.equals(api.getClass().getMethod("isManagerLoaded").invoke(api))) {
                return false;
            }

            Object manager = api.getClass().getMethod("getManager").invoke(api);
            if (manager == null) {
                return false;
            }

            Class<?> protectionClass = Class.forName(FTB_PROTECTION_CLASS);
            Object protection = protectionClass.getField(protectionName).get(null);
            Class<?> managerClass = Class.forName(FTB_MANAGER_CLASS);
            var method = managerClass.getMethod(
                    "shouldPreventInteraction",
                    Entity.class,
                    InteractionHand.class,
                    BlockPos.class,
                    protectionClass,
                    Entity.class
            );
            return Boolean.TRUE.equals(method.invoke(manager, player, hand, pos, protection, target));
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Resolves the plugin, wraps the Bukkit player for WorldGuard, creates a protection query and
     * calls the named test with the Bukkit block. The query answers whether the action is
     * permitted, so its result is inverted: FALSE or null means denied. Example: a false result
     * gives true here. The lookup declares Object as the first parameter to match the wrapped
     * player.
     */
    private static boolean worldGuardDeniesBlock(Player player, Level level, BlockPos pos, String methodName) {
        try {
            Object plugin = worldGuardPlugin();
            if (plugin == null) {
                return false;
            }

            Object bukkitPlayer = wrapWorldGuardPlayer(plugin, bukkitPlayer(player));
            Object query = plugin.getClass().getMethod("createProtectionQuery").invoke(plugin);
            Object block = bukkitBlock(level, pos);
            Method method = query.getClass().getMethod(
                    methodName,
                    Object.class,
                    Class.forName(BUKKIT_BLOCK_CLASS)
            );
            return !Boolean.TRUE.equals(method.invoke(query, bukkitPlayer, block));
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Same pattern for placements, passing the block's Location and the Bukkit material; when no
     * material can be resolved it reports not-denied.
     */
    private static boolean worldGuardDeniesPlace(Player player, Level level, BlockPos pos, BlockState state) {
        try {
            Object plugin = worldGuardPlugin();
            if (plugin == null) {
                return false;
            }

            Object bukkitPlayer = wrapWorldGuardPlayer(plugin, bukkitPlayer(player));
            Object query = plugin.getClass().getMethod("createProtectionQuery").invoke(plugin);
            Object block = bukkitBlock(level, pos);
            Object location = block.getClass().getMethod("getLocation").invoke(block);
            Object material = bukkitMaterial(level, pos, state);
            if (material == null) {
                return false;
            }

            Method method = query.getClass().getMethod(
                    "testBlockPlace",
                    Object.class,
                    Class.forName(BUKKIT_LOCATION_CLASS),
                    Class.forName(BUKKIT_MATERIAL_CLASS)
            );
            return !Boolean.TRUE.equals(method.invoke(query, bukkitPlayer, location, material));
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Entity variant: the target goes through getBukkitEntity and testEntityInteract, with the
     * same inverted reading of the result.
     */
    private static boolean worldGuardDeniesEntityInteract(Player player, Entity target) {
        try {
            Object plugin = worldGuardPlugin();
            if (plugin == null) {
                return false;
            }

            Object bukkitPlayer = wrapWorldGuardPlayer(plugin, bukkitPlayer(player));
            Object query = plugin.getClass().getMethod("createProtectionQuery").invoke(plugin);
            Object bukkitTarget = bukkitEntity(target);
            Method method = query.getClass().getMethod(
                    "testEntityInteract",
                    Object.class,
                    Class.forName(BUKKIT_ENTITY_CLASS)
            );
            return !Boolean.TRUE.equals(method.invoke(query, bukkitPlayer, bukkitTarget));
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Prefers the plugin registered as WorldGuard in Bukkit's plugin manager and uses the static
     * inst() accessor only when that lookup yields null. If Bukkit itself cannot be loaded the
     * exception propagates, and the calling test reports not-denied.
     */
    private static Object worldGuardPlugin() throws ReflectiveOperationException {
        Object viaBukkit = bukkitPlugin("WorldGuard");
        if (viaBukkit != null) {
            return viaBukkit;
        }

        Class<?> pluginClass = Class.forName(WG_PLUGIN_CLASS);
        return pluginClass.getMethod("inst").invoke(null);
    }

    private static Object wrapWorldGuardPlayer(Object plugin, Object bukkitPlayer) throws ReflectiveOperationException {
        return plugin.getClass()
                .getMethod("wrapPlayer", Class.forName(BUKKIT_PLAYER_CLASS))
                .invoke(plugin, bukkitPlayer);
    }

    /**
     * Calls allowBuild with the Bukkit player, the block's Location and the resolved material. Any
     * non-null result counts as a denial and null as allowed; an unresolvable material skips the
     * test.
     */
    private static boolean griefPreventionDeniesBuild(Player player, Level level, BlockPos pos, BlockState state) {
        try {
            Object plugin = griefPreventionPlugin();
            if (plugin == null) {
                return false;
            }

            Object bukkitPlayer = bukkitPlayer(player);
            Object block = bukkitBlock(level, pos);
            Object location = block.getClass().getMethod("getLocation").invoke(block);
            Object material = bukkitMaterial(level, pos, state);
            if (material == null) {
                return false;
            }

            Object result = plugin.getClass()
                    .getMethod(
                            "allowBuild",
                            Class.forName(BUKKIT_PLAYER_CLASS),
                            Class.forName(BUKKIT_LOCATION_CLASS),
                            Class.forName(BUKKIT_MATERIAL_CLASS)
                    )
                    .invoke(plugin, bukkitPlayer, location, material);
            return result != null;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Same reading for allowBreak, which takes player, block and location in that order.
     */
    private static boolean griefPreventionDeniesBreak(Player player, Level level, BlockPos pos) {
        try {
            Object plugin = griefPreventionPlugin();
            if (plugin == null) {
                return false;
            }

            Object bukkitPlayer = bukkitPlayer(player);
            Object block = bukkitBlock(level, pos);
            Object location = block.getClass().getMethod("getLocation").invoke(block);
            Object result = plugin.getClass()
                    .getMethod(
                            "allowBreak",
                            Class.forName(BUKKIT_PLAYER_CLASS),
                            Class.forName(BUKKIT_BLOCK_CLASS),
                            Class.forName(BUKKIT_LOCATION_CLASS)
                    )
                    .invoke(plugin, bukkitPlayer, block, location);
            return result != null;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Works on the claim at the position: no claim means not denied; otherwise the claim's
     * allowAccess result is read with the same non-null-means-denied rule.
     */
    private static boolean griefPreventionDeniesUse(Player player, Level level, BlockPos pos) {
        try {
            Object claim = griefPreventionClaimAt(level, pos);
            if (claim == null) {
                return false;
            }

            Object result = claim.getClass()
                    .getMethod("allowAccess", Class.forName(BUKKIT_PLAYER_CLASS))
                    .invoke(claim, bukkitPlayer(player));
            return result != null;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Reads the public dataStore field and calls the overload that findGetClaimAtMethod picks,
     * passing the location, TRUE and a null third argument. A missing plugin or dataStore yields
     * null, which callers treat as no claim.
     */
    private static Object griefPreventionClaimAt(Level level, BlockPos pos) throws ReflectiveOperationException {
        Object plugin = griefPreventionPlugin();
        if (plugin == null) {
            return null;
        }

        Object dataStore = plugin.getClass().getField("dataStore").get(plugin);
        if (dataStore == null) {
            return null;
        }

        Object block = bukkitBlock(level, pos);
        Object location = block.getClass().getMethod("getLocation").invoke(block);
        Method getClaimAt = findGetClaimAtMethod(dataStore);
        return getClaimAt.invoke(dataStore, location, Boolean.TRUE, null);
    }

    /**
     * Same lookup order as worldGuardPlugin, but the fallback reads the static instance field.
     */
    private static Object griefPreventionPlugin() throws ReflectiveOperationException {
        Object viaBukkit = bukkitPlugin("GriefPrevention");
        if (viaBukkit != null) {
            return viaBukkit;
        }

        Class<?> pluginClass = Class.forName(GP_PLUGIN_CLASS);
        return pluginClass.getField("instance").get(null);
    }

    /**
     * Scans public methods for a three-parameter getClaimAt whose first two parameters are
     * Location and primitive boolean; the third parameter's type is not checked, so the first
     * match in getMethods order wins. NoSuchMethodException when none matches is caught by the
     * calling test.
     */
    private static Method findGetClaimAtMethod(Object dataStore) throws ReflectiveOperationException {
        Class<?> locationClass = Class.forName(BUKKIT_LOCATION_CLASS);
        for (Method method : dataStore.getClass().getMethods()) {
            Class<?>[] parameters = method.getParameterTypes();
            if ("getClaimAt".equals(method.getName()) && parameters.length == 3
                    && parameters[0] == locationClass
                    && parameters[1] == boolean.class) {
                return method;
            }
        }
        throw new NoSuchMethodException("getClaimAt");
    }

    /**
     * Looks up a plugin by name through Bukkit's static plugin manager; throws when Bukkit cannot
     * be loaded and returns null when the manager is null or no plugin has that name.
     */
    private static Object bukkitPlugin(String name) throws ReflectiveOperationException {
        Class<?> bukkitClass = Class.forName("org.bukkit.Bukkit");
        Object pluginManager = bukkitClass.getMethod("getPluginManager").invoke(null);
        if (pluginManager == null) {
            return null;
        }
        return pluginManager.getClass().getMethod("getPlugin", String.class).invoke(pluginManager, name);
    }

    private static Object bukkitPlayer(Player player) throws ReflectiveOperationException {
        return bukkitEntity(player);
    }

    /**
     * Calls getBukkitEntity on the entity's runtime class; if it has no such public method,
     * NoSuchMethodException reaches the calling test, which reports not-denied.
     */
    private static Object bukkitEntity(Object entity) throws ReflectiveOperationException {
        return entity.getClass().getMethod("getBukkitEntity").invoke(entity);
    }

    /**
     * Gets the Bukkit world from the level's getWorld method, then the block at the position's
     * three integer coordinates.
     */
    private static Object bukkitBlock(Level level, BlockPos pos) throws ReflectiveOperationException {
        Object world = level.getClass().getMethod("getWorld").invoke(level);
        return Class.forName(BUKKIT_WORLD_CLASS)
                .getMethod("getBlockAt", int.class, int.class, int.class)
                .invoke(world, pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
    }

    /**
     * Prefers a material derived from the state, then the type of the block now at the position.
     * When a state was given but the world still shows air there, null is returned so build and
     * place tests skip instead of judging air.
     */
    private static Object bukkitMaterial(Level level, BlockPos pos, BlockState state) throws ReflectiveOperationException {
        Object fromState = bukkitMaterialFromState(state);
        if (fromState != null) {
            return fromState;
        }

        Object block = bukkitBlock(level, pos);
        Object material = block.getClass().getMethod("getType").invoke(block);
        if (state != null && isAirMaterial(material)) {
            return null;
        }
        return material;
    }

    /**
     * Tries a versioned CraftMagicNumbers class name, then the unversioned one, taking the first
     * public getMaterial with one parameter that accepts this block. A failure for one name is
     * swallowed so the next is tried; null when neither yields a method.
     */
    private static Object bukkitMaterialFromState(BlockState state) {
        if (state == null) {
            return null;
        }
        Block block = state.m_60734_();

        String[] magicNumberClasses = {
                "org.bukkit.craftbukkit.v1_20_R1.util.CraftMagicNumbers",
                "org.bukkit.craftbukkit.util.CraftMagicNumbers"
        };
        for (String className : magicNumberClasses) {
            try {
                Class<?> magicNumbers = Class.forName(className);
                for (Method method : magicNumbers.getMethods()) {
                    Class<?>[] parameters = method.getParameterTypes();
                    if ("getMaterial".equals(method.getName())
                            && parameters.length == 1
                            && parameters[0].isInstance(block)) {
                        return method.invoke(null, block);
                    }
                }
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    /**
     * Reads name() reflectively, falling back to toString, and matches the three air names; a null
     * material is not air.
     */
    private static boolean isAirMaterial(Object material) {
        if (material == null) {
            return false;
        }

        String name;
        try {
            name = String.valueOf(material.getClass().getMethod("name").invoke(material));
        } catch (Throwable ignored) {
            name = String.valueOf(material);
        }
        return "AIR".equals(name) || "CAVE_AIR".equals(name) || "VOID_AIR".equals(name);
    }
}
