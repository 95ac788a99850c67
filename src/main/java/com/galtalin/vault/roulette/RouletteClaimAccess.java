/*
 * Decides whether a player may use a block by asking the WorldGuard and GriefPrevention plugins
 * through reflection, so neither plugin nor Bukkit is needed at compile time. canUseBlock requires
 * both checks to pass. A plugin that cannot be found counts as allowing, while any failure inside
 * a check counts as denying. Each check turns the player and level into Bukkit objects through
 * getBukkitEntity and getWorld, builds a Location at the block centre and then queries the plugin.
 * The invoke helpers find methods by name, parameter count and argument type.
 */
package com.galtalin.vault.roulette;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class RouletteClaimAccess {
    private RouletteClaimAccess() {
    }

    /**
     * A null player, level or position is refused outright.
     */
    public static boolean canUseBlock(Player player, Level level, BlockPos pos, InteractionHand hand) {
        if (player == null || level == null || pos == null) {
            return false;
        }
        // Both plugins must allow; the && skips the GriefPrevention check when WorldGuard already
        // refuses.
        return worldGuardAllows(player, level, pos) && griefPreventionAllows(player, level, pos);
    }

    private static boolean worldGuardAllows(Player player, Level level, BlockPos pos) {
        Object worldGuard = plugin("WorldGuard");
        if (worldGuard == null) {
            return true;
        }
        try {
            // The WorldGuard player wrapper is built from the Bukkit entity through a one-argument
            // wrapPlayer overload that accepts it.
            Object wgPlayer = invokeCompatible(worldGuard, "wrapPlayer", invokeNoArgs(player, "getBukkitEntity"));
            Object bukkitWorld = invokeNoArgs(level, "getWorld");
            Object loc = newBukkitLocation(bukkitWorld, pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
            // BukkitAdapter.adapt is picked by argument type, turning the Bukkit location into the
            // form that testState is then matched against.
            Object weLoc = invokeStaticCompatible(Class.forName("com.sk89q.worldedit.bukkit.BukkitAdapter"), "adapt", loc);
            Object platform = invokeNoArgs(Class.forName("com.sk89q.worldguard.WorldGuard").getMethod("getInstance").invoke(null), "getPlatform");
            Object container = invokeNoArgs(platform, "getRegionContainer");
            Object query = invokeNoArgs(container, "createQuery");
            Class<?> flagsClass = Class.forName("com.sk89q.worldguard.protection.flags.Flags");
            Object interactFlag = flagsClass.getField("INTERACT").get(null);
            Object useFlag = flagsClass.getField("USE").get(null);
            // Either flag is enough, so a position where INTERACT is denied but USE is allowed
            // still passes.
            return testState(query, weLoc, wgPlayer, interactFlag) || testState(query, weLoc, wgPlayer, useFlag);
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean griefPreventionAllows(Player player, Level level, BlockPos pos) {
        Object gp = plugin("GriefPrevention");
        if (gp == null) {
            return true;
        }
        try {
            Object playerBukkit = invokeNoArgs(player, "getBukkitEntity");
            Object bukkitWorld = invokeNoArgs(level, "getWorld");
            Object loc = newBukkitLocation(bukkitWorld, pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
            // dataStore is read as a public field of the plugin object.
            Object dataStore = gp.getClass().getField("dataStore").get(gp);
            Object claim = invokeGetClaimAt(dataStore, loc);
            // Positions outside any claim are always usable.
            if (claim == null) {
                return true;
            }
            Object denial = invokeCompatible(claim, "allowAccess", playerBukkit);
            // allowAccess returns a denial value, so null means the player has access and any
            // non-null result refuses.
            return denial == null;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Returns null both when the Bukkit class is absent and when the plugin is not loaded; the
     * callers treat null as "no plugin" and allow the block.
     */
    private static Object plugin(String name) {
        try {
            Object pm = Class.forName("org.bukkit.Bukkit").getMethod("getPluginManager").invoke(null);
            return pm.getClass().getMethod("getPlugin", String.class).invoke(pm, name);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static Object newBukkitLocation(Object world, int x, int y, int z) throws Exception {
        Class<?> worldClass = Class.forName("org.bukkit.World");
        Class<?> locClass = Class.forName("org.bukkit.Location");
        Constructor<?> ctor = locClass.getConstructor(worldClass, double.class, double.class, double.class);
        // Adds 0.5 on each axis to aim at the block centre, so block (10, 64, -3) becomes (10.5,
        // 64.5, -2.5).
        return ctor.newInstance(world, x + 0.5D, y + 0.5D, z + 0.5D);
    }

    private static boolean testState(Object query, Object loc, Object wgPlayer, Object flag) throws Exception {
        for (Method method : query.getClass().getMethods()) {
            if (!method.getName().equals("testState") || method.getParameterCount() != 3) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            // The third parameter is an array, so the single flag is wrapped in a one-element
            // array of that parameter's exact component type.
            if (types[0].isInstance(loc) && types[1].isInstance(wgPlayer) && types[2].isArray()) {
                Object flags = Array.newInstance(types[2].getComponentType(), 1);
                Array.set(flags, 0, flag);
                Object result = method.invoke(query, loc, wgPlayer, flags);
                // Only Boolean.TRUE passes; null or any other result counts as denied.
                return Boolean.TRUE.equals(result);
            }
        }
        throw new NoSuchMethodException("RegionQuery.testState");
    }

    private static Object invokeGetClaimAt(Object dataStore, Object loc) throws Exception {
        for (Method method : dataStore.getClass().getMethods()) {
            if (!method.getName().equals("getClaimAt") || method.getParameterCount() != 3) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            if (types[0].isInstance(loc) && types[1] == boolean.class) {
                // Calls the matching overload with true as the boolean argument and null as the
                // third argument.
                return method.invoke(dataStore, loc, true, null);
            }
        }
        throw new NoSuchMethodException("DataStore.getClaimAt");
    }

    /**
     * Finds only public methods, inherited ones included; a missing method throws, which the
     * calling check turns into a refusal.
     */
    private static Object invokeNoArgs(Object target, String name) throws Exception {
        Method method = target.getClass().getMethod(name);
        return method.invoke(target);
    }

    private static Object invokeCompatible(Object target, String name, Object arg) throws Exception {
        // Takes the first public one-argument method of that name whose parameter accepts arg. A
        // null arg matches the first method by name alone, and getMethods returns methods in no
        // fixed order, so the choice among overloads is only predictable when one fits.
        for (Method method : target.getClass().getMethods()) {
            if (!method.getName().equals(name) || method.getParameterCount() != 1) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            if (arg == null || types[0].isInstance(arg)) {
                return method.invoke(target, arg);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * Same search as invokeCompatible over the class's public methods, but invoked with no target
     * so that static methods are called.
     */
    private static Object invokeStaticCompatible(Class<?> clazz, String name, Object arg) throws Exception {
        for (Method method : clazz.getMethods()) {
            if (!method.getName().equals(name) || method.getParameterCount() != 1) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            if (arg == null || types[0].isInstance(arg)) {
                return method.invoke(null, arg);
            }
        }
        throw new NoSuchMethodException(name);
    }
}
