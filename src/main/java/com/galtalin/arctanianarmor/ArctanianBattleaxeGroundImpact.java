/*
 * impact checks that the player and its level are server types and captures the player's
 * coordinates at call time. It then schedules a task on a private daemon thread, 230 ms later,
 * that hands the burst to the server's execute method. The burst sends four waves of particles
 * through a reflected sendParticles method. That method and the four particle types are cached in
 * volatile statics after the first successful lookup. Failures at each stage are printed to
 * standard error with the stage name.
 */
package com.galtalin.arctanianarmor;

import java.lang.reflect.Method;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Server-side burst of vanilla particles shortly after a battleaxe ground slam,
 * sent through ServerLevel.sendParticles so nearby clients see it.
 */
public final class ArctanianBattleaxeGroundImpact {
    /**
     * A single daemon thread only waits out the delay and does not keep the JVM alive; the
     * particle work itself is handed back to the server.
     */
    private static final ScheduledExecutorService EXECUTOR = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "ArctanianBattleaxeGroundImpact");
        thread.setDaemon(true);
        return thread;
    });

    // Cached reflective lookups.
    private static volatile Method sendParticlesMethod;
    /**
     * Each cache stays null until a lookup returns a value, so a failed lookup is retried on the
     * next call. Volatile makes a value written on one thread visible to the others.
     */
    private static volatile Object explosionParticle;
    private static volatile Object poofParticle;
    private static volatile Object cloudParticle;
    private static volatile Object smokeParticle;

    private ArctanianBattleaxeGroundImpact() {}

    public static void impact(Object player) {
        try {
            // Client-side or non-player objects return here, so no burst is scheduled.
            if (player == null || !isInstance("net.minecraft.server.level.ServerPlayer", player)) return;
            Object level = invokeNoArg(player, "m_9236_");
            if (level == null || !isInstance("net.minecraft.server.level.ServerLevel", level)) return;

            // A missing coordinate throws when cast or unboxed and is logged as an impact failure.
            // Because the coordinates are read now, the burst lands where the player stood at the
            // slam.
            double x = ((Number) invokeNoArg(player, "m_20185_")).doubleValue();
            double y = ((Number) invokeNoArg(player, "m_20186_")).doubleValue();
            double z = ((Number) invokeNoArg(player, "m_20189_")).doubleValue();

            Object server = invokeNoArg(level, "m_7654_");
            if (server == null) return;

            // Delay the burst slightly, then run it on the server thread.
            EXECUTOR.schedule(() -> queueOnServer(server, level, x, y, z), 230L, TimeUnit.MILLISECONDS);
        } catch (Throwable throwable) {
            logFailure("impact", throwable);
        }
    }

    private static void queueOnServer(Object server, Object level, double x, double y, double z) {
        try {
            // Finds a public execute(Runnable) on the server object and queues the burst with it.
            Method execute = server.getClass().getMethod("execute", Runnable.class);
            execute.invoke(server, (Runnable) () -> spawnVanillaBurst(level, x, y, z));
        } catch (Throwable throwable) {
            logFailure("queue", throwable);
        }
    }

    private static void spawnVanillaBurst(Object level, double x, double y, double z) {
        try {
            // An exception in one wave skips the waves after it, while a null particle type only
            // skips its own wave inside send.
            Object explosion = particle("explosion");
            Object poof      = particle("poof");
            Object cloud     = particle("cloud");
            Object smoke     = particle("smoke");

            // Wave 1: explosion center
            send(level, explosion, x, y + 0.18D, z,  3, 0.15D, 0.04D, 0.15D, 0.0D);
            // Wave 2: dust puff
            send(level, poof,      x, y + 0.22D, z, 45, 0.75D, 0.18D, 0.75D, 0.04D);
            // Wave 3: cloud
            send(level, cloud,     x, y + 0.16D, z, 35, 0.88D, 0.14D, 0.88D, 0.028D);
            // Wave 4: smoke
            send(level, smoke,     x, y + 0.24D, z, 38, 0.73D, 0.16D, 0.73D, 0.023D);
        } catch (Throwable throwable) {
            logFailure("spawn", throwable);
        }
    }

    /**
     * dx, dy and dz are the spread around the point and count is the number of particles. For
     * example, the poof wave sends 45 particles spread 0.75 horizontally and 0.18 vertically.
     */
    private static void send(Object level, Object particle, double x, double y, double z, int count,
                             double dx, double dy, double dz, double speed) throws Exception {
        if (particle == null) return;
        Method sendParticles = sendParticlesMethod;
        if (sendParticles == null) {
            // ParticleOptions type for the slot argument.
            Class<?> particleOptionsClass = Class.forName("net.minecraft.core.particles.ParticleOptions");
            sendParticles = Class.forName("net.minecraft.server.level.ServerLevel").getMethod(
                    "m_8767_",
                    particleOptionsClass, double.class, double.class, double.class,
                    int.class, double.class, double.class, double.class, double.class);
            // Two threads can both miss the cache and look the method up; the later write simply
            // replaces the earlier one.
            sendParticlesMethod = sendParticles;
        }
        sendParticles.invoke(level, particle, x, y, z, count, dx, dy, dz, speed);
    }

    /**
     * The four known ids are each cached in their own field; any other id is looked up again on
     * every call.
     */
    private static Object particle(String id) throws Exception {
        if ("explosion".equals(id)) {
            if (explosionParticle == null) explosionParticle = lookupParticle(id);
            return explosionParticle;
        }
        if ("poof".equals(id)) {
            if (poofParticle == null) poofParticle = lookupParticle(id);
            return poofParticle;
        }
        if ("cloud".equals(id)) {
            if (cloudParticle == null) cloudParticle = lookupParticle(id);
            return cloudParticle;
        }
        if ("smoke".equals(id)) {
            if (smokeParticle == null) smokeParticle = lookupParticle(id);
            return smokeParticle;
        }
        return lookupParticle(id);
    }

    private static Object lookupParticle(String id) throws Exception {
        Class<?> forgeRegistries = Class.forName("net.minecraftforge.registries.ForgeRegistries");
        Object particleTypes = forgeRegistries.getField("PARTICLE_TYPES").get(null);
        if (particleTypes == null) return null;
        Class<?> resourceLocation = Class.forName("net.minecraft.resources.ResourceLocation");
        // Every id is taken from the minecraft namespace.
        Object location = resourceLocation.getConstructor(String.class, String.class).newInstance("minecraft", id);
        return particleTypes.getClass().getMethod("getValue", resourceLocation).invoke(particleTypes, location);
    }

    private static Object invokeNoArg(Object target, String name) throws Exception {
        // Only public methods are found, and a null target throws.
        return target.getClass().getMethod(name).invoke(target);
    }

    private static boolean isInstance(String className, Object target) {
        try {
            return Class.forName(className).isInstance(target);
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static void logFailure(String stage, Throwable throwable) {
        // Only the exception class and message are printed, not the stack trace.
        System.err.println("[ArctanianBattleaxeGroundImpact] " + stage + " failed: " + throwable.getClass().getName() + ": "
                + throwable.getMessage());
    }
}
