/*
 * Gives mod code access to game objects almost wholly through reflection. Each helper tries a
 * readable method, field or constructor name and then one or more m_ or f_ alternates in order,
 * and it swallows every failure so callers get null, false, zero or a fixed default instead of an
 * exception. Entity queries such as position, health, fluids, fire and damage-source text feed
 * decisions. Effect, particle, area-damage and command helpers act on entities found through
 * registry lookups, bounding boxes and the server's command manager. The only shared state is the
 * per-level-class cache of the particle-sending method.
 */
package com.galtalin.arctanianarmor;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Static-only helper class; the private constructor below stops anyone creating an instance.
 */
public final class RuntimeHooks {
    /**
     * Maps each runtime level class to its resolved particle method, so the method scan runs once
     * per class. ConcurrentHashMap.computeIfAbsent stores nothing when the lookup returns null, so
     * a class with no matching method is scanned again on every call.
     */
    private static final ConcurrentMap<Class<?>, Method> SEND_PARTICLES_METHOD_CACHE = new ConcurrentHashMap<>();

    private RuntimeHooks() {}

    /**
     * Returns false for null. Otherwise it tests the object against the Player class loaded by
     * name. If that class cannot be loaded, it falls back to checking whether the object's class
     * name contains "Player".
     */
    public static boolean isPlayer(Object entity) {
        if (entity == null) {
            return false;
        }
        try {
            return Class.forName("net.minecraft.world.entity.player.Player").isInstance(entity);
        } catch (Throwable t) {
            return entity.getClass().getName().contains("Player");
        }
    }

    /**
     * Expects a non-null entity. The named getters are tried first; if neither returns a UUID, it
     * scans the public no-arg methods for any that return UUID and takes the first one that
     * invokes without throwing. It returns null when nothing yields a UUID.
     */
    public static UUID uuid(Object entity) {
        Object value = invokeNoArg(entity, "getUUID", "m_20148_");
        if (value instanceof UUID) {
            return (UUID) value;
        }
        for (Method method : entity.getClass().getMethods()) {
            if (method.getParameterCount() == 0 && method.getReturnType() == UUID.class) {
                try {
                    return (UUID) method.invoke(entity);
                } catch (Throwable ignored) {
                }
            }
        }
        return null;
    }

    /**
     * True only when all four slots hold the matching registered item. The && chain stops at the
     * first slot that fails, so the later slots are not read. Each comparison is by object
     * identity, not by item id.
     */
    public static boolean hasFullArctanianSet(Object entity) {
        return isWearing(entity, "HEAD", ArctanianArmorMod.ARCTANIAN_HELMET.get())
                && isWearing(entity, "CHEST", ArctanianArmorMod.ARCTANIAN_CHESTPLATE.get())
                && isWearing(entity, "LEGS", ArctanianArmorMod.ARCTANIAN_LEGGINGS.get())
                && isWearing(entity, "FEET", ArctanianArmorMod.ARCTANIAN_BOOTS.get());
    }

    /**
     * Resolves the EquipmentSlot constant by its enum name, reads the stack in that slot, then
     * reads the stack's item through getItem or, failing that, any no-arg Item-returning method. A
     * missing slot constant or stack gives false. Otherwise the result is a reference comparison
     * with the expected item.
     */
    private static boolean isWearing(Object entity, String slotName, Item expected) {
        Object slot = enumConstant("net.minecraft.world.entity.EquipmentSlot", slotName);
        if (slot == null) {
            return false;
        }
        Object stack = invokeOneArg(entity, slot, "getItemBySlot", "m_6844_");
        if (stack == null) {
            return false;
        }
        Object item = invokeNoArg(stack, "getItem", "m_41720_");
        if (item == null) {
            item = findItemByReturnType(stack);
        }
        return item == expected;
    }

    // Shared helpers

    public static float health(Object entity) {
        // Falls back to 20 when no health getter can be read. An unreadable entity therefore looks
        // unhurt rather than dead.
        Object value = invokeNoArg(entity, "getHealth", "m_21223_");
        return value instanceof Number ? ((Number) value).floatValue() : 20.0F;
    }

    public static float maxHealth(Object entity) {
        // Same fallback of 20 as health, so an unreadable entity reads as 20 out of 20.
        Object value = invokeNoArg(entity, "getMaxHealth", "m_21233_");
        return value instanceof Number ? ((Number) value).floatValue() : 20.0F;
    }

    public static float absorption(Object entity) {
        // Falls back to 0 when absorption cannot be read.
        Object value = invokeNoArg(entity, "getAbsorptionAmount", "m_6103_");
        return value instanceof Number ? ((Number) value).floatValue() : 0.0F;
    }

    /**
     * Only raises absorption and never lowers it. For example, a current absorption of 4 with
     * amount 6 sets it to 6, while a current absorption of 8 is left as it is. Null entities and
     * non-positive amounts are ignored.
     */
    public static void setAbsorptionAtLeast(Object entity, float amount) {
        if (entity == null || amount <= 0.0F) {
            return;
        }
        if (absorption(entity) >= amount) {
            return;
        }
        // Tries the readable setter before the alternate name, taking only one-float methods. The
        // first invocation that does not throw ends the call; a throwing candidate moves on to the
        // next one.
        for (String name : new String[] { "setAbsorptionAmount", "m_7911_" }) {
            for (Method method : entity.getClass().getMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == 1
                        && (method.getParameterTypes()[0] == float.class || method.getParameterTypes()[0] == Float.class)) {
                    try {
                        method.setAccessible(true);
                        method.invoke(entity, amount);
                        return;
                    } catch (Throwable ignored) {
                    }
                }
            }
        }
    }

    /**
     * Sends the text through the entity's first public two-argument method that takes the built
     * component plus a boolean, passing true. If the component cannot be built, no such method
     * exists, or the call throws, it falls back to a silent /title actionbar command aimed at the
     * entity's selector.
     */
    public static void actionbar(Object entity, String text) {
        try {
            Object component = literal(text);
            if (component != null) {
                for (Method method : entity.getClass().getMethods()) {
                    // The match uses only the parameter shape, not the method name, so whichever
                    // public method of that shape reflection lists first is called.
                    if (method.getParameterCount() == 2 && method.getParameterTypes()[1] == boolean.class && method.getParameterTypes()[0].isInstance(component)) {
                        method.setAccessible(true);
                        method.invoke(entity, component, true);
                        return;
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        String sel = commandSelector(entity);
        if (sel != null) {
            // The text is wrapped in JSON by jsonText so quotes and backslashes inside it do not
            // break the command.
            runConsoleSilent(entity, "title " + sel + " actionbar " + jsonText(text));
        }
    }

    public static Object eventEntity(Object event) {
        // The names are tried in order, and the first getter that exists and invokes without
        // throwing gives the result.
        return invokeNoArg(event, "getEntity", "getEntityLiving", "getLivingEntity");
    }

    public static Object eventSource(Object event) {
        // Works like eventEntity, trying getSource and then getDamageSource.
        return invokeNoArg(event, "getSource", "getDamageSource");
    }

    /**
     * Calls setCanceled(true), or its alternate, on the first one-boolean method that accepts the
     * call. A null event is ignored. A call that throws is swallowed and the next candidate is
     * tried, so an event that refuses cancellation just stays uncanceled.
     */
    public static void cancelEvent(Object event) {
        if (event == null) {
            return;
        }
        for (String name : new String[] { "setCanceled", "m_7248_" }) {
            for (Method method : event.getClass().getMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == 1
                        && (method.getParameterTypes()[0] == boolean.class || method.getParameterTypes()[0] == Boolean.class)) {
                    try {
                        method.setAccessible(true);
                        method.invoke(event, true);
                        return;
                    } catch (Throwable ignored) {
                    }
                }
            }
        }
    }

    /**
     * Passes a positive amount to the first working one-float heal method. Null entities and
     * non-positive amounts do nothing.
     */
    public static void heal(Object entity, float amount) {
        if (entity == null || amount <= 0.0F) {
            return;
        }
        for (String name : new String[] { "heal", "m_5634_" }) {
            for (Method method : entity.getClass().getMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == 1
                        && (method.getParameterTypes()[0] == float.class || method.getParameterTypes()[0] == Float.class)) {
                    try {
                        method.setAccessible(true);
                        method.invoke(entity, amount);
                        return;
                    } catch (Throwable ignored) {
                    }
                }
            }
        }
    }

    /**
     * Looks up the effect by id in the mob-effect registry; registryValue falls back to searching
     * every built-in registry. It then builds an effect instance with the first public
     * constructor, in reflection order, that has 6, 5, 3 or 2 parameters and a first parameter
     * accepting the effect. Finally it passes the instance to the first addEffect-like method that
     * takes it. Any failure leaves the entity unchanged.
     */
    public static void applyEffect(Object entity, String modId, int ticks, int amplifier, boolean visible) {
        if (entity == null || modId == null || modId.isBlank()) {
            return;
        }
        try {
            Object effect = registryValue("MOB_EFFECT", "f_256974_", modId);
            if (effect == null) {
                return;
            }
            Class<?> effectInstanceClass = Class.forName("net.minecraft.world.effect.MobEffectInstance");
            Object instance = null;
            for (Constructor<?> ctor : effectInstanceClass.getConstructors()) {
                Class<?>[] p = ctor.getParameterTypes();
                try {
                    // In the six- and five-argument forms the two middle booleans are false and
                    // the sixth argument carries visible. A constructor whose remaining parameter
                    // types do not fit throws, the error is caught, and the loop moves on to the
                    // next constructor.
                    if (p.length == 6 && p[0].isInstance(effect)) {
                        instance = ctor.newInstance(effect, ticks, amplifier, false, false, visible);
                        break;
                    }
                    if (p.length == 5 && p[0].isInstance(effect)) {
                        instance = ctor.newInstance(effect, ticks, amplifier, false, false);
                        break;
                    }
                    if (p.length == 3 && p[0].isInstance(effect)) {
                        instance = ctor.newInstance(effect, ticks, amplifier);
                        break;
                    }
                    if (p.length == 2 && p[0].isInstance(effect)) {
                        instance = ctor.newInstance(effect, ticks);
                        break;
                    }
                } catch (Throwable ignored) {
                }
            }
            if (instance == null) {
                return;
            }
            for (String name : new String[] { "addEffect", "m_7292_" }) {
                for (Method method : entity.getClass().getMethods()) {
                    if (method.getName().equals(name) && method.getParameterCount() == 1 && method.getParameterTypes()[0].isInstance(instance)) {
                        try {
                            method.setAccessible(true);
                            method.invoke(entity, instance);
                            return;
                        } catch (Throwable ignored) {
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Applies speed and jump boost, plus regeneration when requested.
     */
    public static void applyPassiveLifeSupportEffects(Object entity, int ticks, boolean includeRegeneration) {
        if (entity == null) return;
        // Durations have a floor of 80 ticks, so ticks 40 gives 80 and ticks 200 stays 200. Speed
        // uses amplifier 1, which is the second level of the effect, while jump boost and
        // regeneration use level one.
        int duration = Math.max(80, ticks);
        if (includeRegeneration) {
            applyMappedMobEffect(entity, "regeneration", duration, 0, false);
        }
        applyMappedMobEffect(entity, "speed", duration, 1, false);
        applyMappedMobEffect(entity, "jump_boost", duration, 0, false);
    }

    public static void removePassiveLifeSupportEffects(Object entity) {
        // Removes effects by type, so any active speed, jump boost or regeneration is cleared,
        // whatever added it.
        if (entity == null) return;
        removeMappedMobEffect(entity, "regeneration");
        removeMappedMobEffect(entity, "speed");
        removeMappedMobEffect(entity, "jump_boost");
    }

    /** Applies water breathing, dolphin's grace, night vision and regeneration. */
    public static void applyAquaticLifeSupportEffects(Object entity, int ticks) {
        if (entity == null) return;
        // The same 80-tick floor applies here. Night vision is held to at least 260 ticks, so
        // duration 100 gives 260. Regeneration here uses amplifier 1, one level higher than the
        // passive set.
        int duration = Math.max(80, ticks);
        applyMappedMobEffect(entity, "water_breathing", duration, 0, false);
        applyMappedMobEffect(entity, "dolphins_grace", duration, 0, false);
        applyMappedMobEffect(entity, "night_vision", Math.max(260, duration), 0, false);
        applyMappedMobEffect(entity, "regeneration", duration, 1, false);
    }

    public static void removeAquaticLifeSupportEffects(Object entity) {
        // Clears the same four effect types by type, including a regeneration that came from some
        // other source.
        if (entity == null) return;
        removeMappedMobEffect(entity, "water_breathing");
        removeMappedMobEffect(entity, "dolphins_grace");
        removeMappedMobEffect(entity, "night_vision");
        removeMappedMobEffect(entity, "regeneration");
    }

    /**
     * Tries the alternate name before removeEffect, and getMethod needs a parameter of exactly the
     * MobEffect class. It returns the Boolean the method gives back; a non-Boolean result,
     * including null from a void method, counts as true. It returns false if the effect cannot be
     * resolved or neither method works.
     */
    private static boolean removeMappedMobEffect(Object entity, String vanillaEffectName) {
        if (entity == null || vanillaEffectName == null || vanillaEffectName.isBlank()) return false;
        Object effect = mobEffectFromBuiltInRegistry(vanillaEffectName);
        if (effect == null) return false;
        try {
            Class<?> mobEffectClass = Class.forName("net.minecraft.world.effect.MobEffect");
            for (String methodName : new String[] { "m_21195_", "removeEffect" }) {
                try {
                    Method method = entity.getClass().getMethod(methodName, mobEffectClass);
                    method.setAccessible(true);
                    Object result = method.invoke(entity, effect);
                    return !(result instanceof Boolean) || ((Boolean) result).booleanValue();
                } catch (Throwable ignored) {
                }
            }
        } catch (Throwable ignored) {
        }
        return false;
    }
    /**
     * Resolves the vanilla effect, builds an instance through the single six-argument constructor,
     * then adds it. It returns false at the first step that yields null.
     */
    private static boolean applyMappedMobEffect(Object entity, String vanillaEffectName, int ticks, int amplifier, boolean show) {
        if (entity == null || vanillaEffectName == null || vanillaEffectName.isBlank()) return false;
        Object effect = mobEffectFromBuiltInRegistry(vanillaEffectName);
        if (effect == null) return false;
        Object instance = newMobEffectInstance(effect, ticks, amplifier, show);
        if (instance == null) return false;
        // forceAddEffect is tried only when addEffect is missing or throws.
        if (invokeAddEffect(entity, instance)) return true;
        return invokeForceAddEffect(entity, instance);
    }
    private static Object mobEffectFromBuiltInRegistry(String effectName) {
        // A bare name gets the minecraft namespace, so "speed" becomes "minecraft:speed", while
        // "somemod:x" is kept as it is.
        String path = effectName.contains(":") ? effectName : "minecraft:" + effectName;
        try {
            Class<?> registries = Class.forName("net.minecraft.core.registries.BuiltInRegistries");
            Object effectRegistry = null;
            // The registry comes from the first of the two static fields that can be read and is
            // non-null.
            for (String fieldName : new String[] { "MOB_EFFECT", "f_256974_" }) {
                try {
                    Object field = registries.getField(fieldName).get(null);
                    if (field != null) { effectRegistry = field; break; }
                } catch (Throwable ignored) { }
            }
            if (effectRegistry == null) return null;
            Object rl = resourceLocation(path);
            if (rl == null) return null;
            return registryGet(effectRegistry, rl);
        } catch (Throwable ignored) {
            return null;
        }
    }
    /**
     * Unlike applyEffect, this tries only the six-argument constructor. The two middle booleans
     * are false and the last one takes show. It returns null if that constructor is absent or
     * fails.
     */
    private static Object newMobEffectInstance(Object effect, int ticks, int amplifier, boolean show) {
        try {
            Class<?> effectClass = Class.forName("net.minecraft.world.effect.MobEffect");
            Class<?> instanceClass = Class.forName("net.minecraft.world.effect.MobEffectInstance");
            return instanceClass.getConstructor(effectClass, int.class, int.class, boolean.class, boolean.class, boolean.class)
                    .newInstance(effect, ticks, amplifier, false, false, show);
        } catch (Throwable ignored) {
            return null;
        }
    }
    /**
     * Tries the alternate name first, and getMethod needs an exact MobEffectInstance parameter. It
     * reports true as soon as the invocation returns, whatever boolean the add method itself gives
     * back.
     */
    private static boolean invokeAddEffect(Object entity, Object instance) {
        try {
            Class<?> instanceClass = Class.forName("net.minecraft.world.effect.MobEffectInstance");
            for (String methodName : new String[] { "m_7292_", "addEffect" }) {
                try {
                    Method method = entity.getClass().getMethod(methodName, instanceClass);
                    method.setAccessible(true);
                    method.invoke(entity, instance);
                    return true;
                } catch (Throwable ignored) { }
            }
        } catch (Throwable ignored) { }
        return false;
    }
    /**
     * Resolves the two-parameter form with exact MobEffectInstance and Entity parameter types and
     * passes null as the entity argument.
     */
    private static boolean invokeForceAddEffect(Object entity, Object instance) {
        try {
            Class<?> instanceClass = Class.forName("net.minecraft.world.effect.MobEffectInstance");
            Class<?> entityClass = Class.forName("net.minecraft.world.entity.Entity");
            for (String methodName : new String[] { "m_147215_", "forceAddEffect" }) {
                try {
                    Method method = entity.getClass().getMethod(methodName, instanceClass, entityClass);
                    method.setAccessible(true);
                    method.invoke(entity, instance, null);
                    return true;
                } catch (Throwable ignored) { }
            }
        } catch (Throwable ignored) { }
        return false;
    }

    /**
     * Resolves the particle type by id from the particle registry. If the lookup fails, the null
     * particle makes the later spawn call return without sending anything.
     */
    public static void spawnParticles(Object entity, String id, double x, double y, double z, double spread, double speed, int count) {
        Object particle = registryValue("PARTICLE_TYPE", "f_256980_", id);
        spawnCustomBurst(entity, particle, x, Math.max(y, spread), speed, count);
    }

    public static void spawnCustomBurst(Object entity, Object particle, double y, double radius, double speed, int count) {
        // The vertical spread is 55 percent of the horizontal one. A radius of 2 gives spreads of
        // 2, 1.1 and 2 on the x, y and z axes.
        spawnParticleCloud(entity, particle, y, radius, radius * 0.55D, radius, speed, count);
    }

    public static void spawnParticleCloud(Object entity, Object particle, double y, double spreadX, double spreadY, double spreadZ, double speed, int count) {
        // Spawning happens only on the server side and only for a live entity. A zero or negative
        // count, or a null particle, does nothing.
        if (entity == null || particle == null || count <= 0 || isClientSide(entity) || !isAlive(entity)) {
            return;
        }
        Object level = invokeNoArg(entity, "level", "m_9236_");
        if (level == null) {
            return;
        }
        // A single send with the full count and the given spreads, so the server scatters the
        // particles itself. The y argument is an offset above the entity's feet.
        sendParticles(level, particle, x(entity), y(entity) + y, z(entity), count, spreadX, spreadY, spreadZ, speed);
    }

    public static void spawnTechRing(Object entity, Object particle, double radius, double y, int count) {
        // Needs a positive radius and count, a server-side call and a live entity.
        if (entity == null || particle == null || radius <= 0.0D || count <= 0 || isClientSide(entity) || !isAlive(entity)) {
            return;
        }
        Object level = invokeNoArg(entity, "level", "m_9236_");
        if (level == null) {
            return;
        }
        double cx = x(entity);
        double cy = y(entity) + y;
        double cz = z(entity);
        for (int i = 0; i < count; i++) {
            // The points are spaced evenly around the circle with an angle step of 2π/count. With
            // count 4 and radius 1 the offsets are (1,0), (0,1), (-1,0) and (0,-1) on the x and z
            // axes.
            double angle = Math.PI * 2.0D * i / count;
            double px = cx + Math.cos(angle) * radius;
            double pz = cz + Math.sin(angle) * radius;
            // Each point is sent as one particle with zero spread and speed, so it appears exactly
            // on the ring.
            sendParticles(level, particle, px, cy, pz, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }


    /**
     * Draws layers+1 stacked rings, because the loop bound is inclusive, and a layers value below
     * 1 is treated as 1. The server-side and alive checks happen inside spawnTechRing for each
     * ring.
     */
    public static void spawnTechDome(Object entity, Object particle, double radius, int count, int layers) {
        if (entity == null || particle == null) {
            return;
        }
        int safeLayers = Math.max(1, layers);
        for (int layer = 0; layer <= safeLayers; layer++) {
            // With layers 3 the heights are 0.25, 0.5, 0.75 and 1.0. The radius factor sin(h·π/2)
            // is then about 0.38, 0.71, 0.92 and 1.0, so the top ring is the widest. The ring
            // heights are 0.6875, 1.125, 1.5625 and 2.0 above the feet.
            double height = (layer + 1.0D) / (safeLayers + 1.0D);
            double ringRadius = radius * Math.sin((height * Math.PI) * 0.5D);
            double ringY = 0.25D + (1.75D * height);
            // Each higher ring has three fewer particles, but never fewer than 8. The ring radius
            // is kept at 0.25 or more so that a small radius still draws a visible ring.
            int ringCount = Math.max(8, count - layer * 3);
            spawnTechRing(entity, particle, Math.max(0.25D, ringRadius), ringY, ringCount);
        }
    }

    /** Draws three horizontal rings and four short vertical columns around the entity. */
    public static void spawnCoreAbsorptionHighlight(Object entity, Object particle) {
        if (entity == null || particle == null || isClientSide(entity) || !isAlive(entity)) {
            return;
        }
        Object level = invokeNoArg(entity, "level", "m_9236_");
        if (level == null) {
            return;
        }

        double cx = x(entity);
        double cy = y(entity);
        double cz = z(entity);
        // With eight steps the column points run from 0.28 to 0.28 + 7 × 0.19 = 1.61 above the
        // feet.
        int verticalSteps = 8;

        // Each ring: radius, height above the feet, particle count.
        double[][] ringDefs = new double[][] {
                { 0.42D, 0.22D, 10.0D },
                { 0.62D, 0.88D, 12.0D },
                { 0.48D, 1.58D, 10.0D }
        };
        for (double[] def : ringDefs) {
            double radius = def[0];
            double y = def[1];
            // Stored as a double only because it sits in the double array; the cast gives 10, 12
            // and 10. In total the rings send 32 single particles and the columns another 32.
            int ringCount = (int) def[2];
            for (int i = 0; i < ringCount; i++) {
                double angle = Math.PI * 2.0D * i / ringCount;
                sendParticles(level, particle, cx + Math.cos(angle) * radius, cy + y, cz + Math.sin(angle) * radius, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            }
        }

        // Four short vertical columns offset on each side of the entity.
        for (int i = 0; i < verticalSteps; i++) {
            double y = 0.28D + (i * 0.19D);
            sendParticles(level, particle, cx + 0.48D, cy + y, cz, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            sendParticles(level, particle, cx - 0.48D, cy + y, cz, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            sendParticles(level, particle, cx, cy + y, cz + 0.48D, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            sendParticles(level, particle, cx, cy + y, cz - 0.48D, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    public static void spawnRetributionSpikedPulse(Object entity, int power, double maxRadius, Object focusParticle, Object spikeParticle) {
        if (entity == null || focusParticle == null || spikeParticle == null || isClientSide(entity) || !isAlive(entity)) {
            return;
        }
        Object level = invokeNoArg(entity, "level", "m_9236_");
        if (level == null) {
            return;
        }

        // Power is clamped to the range 1..7 and the maximum radius to at least 1. The focus
        // radius is maxRadius × power / 7. For example, power 3 with maxRadius 7 gives a focus
        // radius of 3, and power 9 is treated as 7, which gives the full maxRadius.
        int safePower = Math.max(1, Math.min(7, power));
        double safeMax = Math.max(1.0D, maxRadius);
        double focusRadius = Math.min(safeMax, safeMax / 7.0D * safePower);
        double cx = x(entity);
        double cy = y(entity) + 0.24D;
        double cz = z(entity);

        int focusCount = 20;
        for (int i = 0; i < focusCount; i++) {
            double angle = Math.PI * 2.0D * i / focusCount;
            sendParticles(level, focusParticle, cx + Math.cos(angle) * focusRadius, cy, cz + Math.sin(angle) * focusRadius, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }

        // Ring of outward-pointing spikes, three points each.
        int ringCount = 12;
        // The spike length grows with power and is capped at 0.95. Power 3 gives 0.30 + 0.27 =
        // 0.57 and power 7 gives 0.93.
        double baseLength = Math.min(0.95D, 0.30D + safePower * 0.09D);
        for (int i = 0; i < ringCount; i++) {
            double angle = Math.PI * 2.0D * i / ringCount;
            double dx = Math.cos(angle);
            double dz = Math.sin(angle);
            // With focus radius 3, length 0.57 and max 7, the three spike points sit at 2.88,
            // 3.285 and 3.57 from the center. Each point is at least 0.25 out and no farther than
            // the maximum radius.
            double start = Math.max(0.25D, focusRadius - 0.12D);
            double mid = Math.min(safeMax, focusRadius + baseLength * 0.50D);
            double tip = Math.min(safeMax, focusRadius + baseLength);

            // The middle point is raised slightly above the start and the tip, giving each spike a
            // small peak. That makes 12 × 3 = 36 spike particles on top of the 20 focus particles.
            sendParticles(level, spikeParticle, cx + dx * start, cy + 0.06D, cz + dz * start, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            sendParticles(level, spikeParticle, cx + dx * mid, cy + 0.15D, cz + dz * mid, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            sendParticles(level, spikeParticle, cx + dx * tip, cy + 0.02D, cz + dz * tip, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }

        // Low-power pulses get an extra small ring at chest height.
        if (safePower <= 3) {
            // spawnTechRing measures height from the feet, not from cy. With focus radius 3 the
            // extra ring has a radius of max(0.35, 1.14) = 1.14.
            spawnTechRing(entity, focusParticle, Math.max(0.35D, focusRadius * 0.38D), 1.10D, 10);
        }
    }

    private static void sendParticles(Object level, Object particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        if (level == null || particle == null || count <= 0) {
            return;
        }
        try {
            // The particle is checked against the method's first parameter type, boxed through
            // wrap, before invoking. An unmatched particle type is skipped quietly instead of
            // failing inside invoke.
            Method method = SEND_PARTICLES_METHOD_CACHE.computeIfAbsent(level.getClass(), RuntimeHooks::findSendParticlesMethod);
            if (method == null || !wrap(method.getParameterTypes()[0]).isInstance(particle)) {
                return;
            }
            method.invoke(level, particle, x, y, z, count, dx, dy, dz, speed);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Takes the first public method, in name order, that has nine parameters with doubles in
     * positions 1–3 and an int in position 4, which matches the order of arguments sendParticles
     * passes. It returns null when no method fits.
     */
    private static Method findSendParticlesMethod(Class<?> levelClass) {
        for (String name : new String[] { "sendParticles", "m_8767_" }) {
            for (Method method : levelClass.getMethods()) {
                if (!method.getName().equals(name) || method.getParameterCount() != 9) {
                    continue;
                }
                Class<?>[] p = method.getParameterTypes();
                if (p[1] == double.class && p[2] == double.class && p[3] == double.class && p[4] == int.class) {
                    try { method.setAccessible(true); return method; } catch (Throwable ignored) { }
                }
            }
        }
        return null;
    }

    /**
     * When the entity has a name or UUID selector, it runs a silent playsound command at the
     * entity for every player within 24 blocks, then stops. Only when there is no selector does it
     * call the level's eight-parameter playSound directly, with a null player and the PLAYERS
     * sound source.
     */
    public static void playSound(Object entity, String modId, float volume, float pitch) {
        String sel = commandSelector(entity);
        if (sel != null) {
            // Volume and pitch go through fmt, so 1.0 is written as "1" and 0.75 as "0.75".
            runConsoleSilent(entity, "execute at " + sel + " run playsound " + modId + " player @a[distance=..24] ~ ~ ~ " + fmt(volume) + " " + fmt(pitch));
            return;
        }
        try {
            Object level = invokeNoArg(entity, "level", "m_9236_");
            if (level == null) {
                return;
            }
            Object sound = registryValue("SOUND_EVENT", "f_256982_", modId);
            Object source = enumConstant("net.minecraft.sounds.SoundSource", "PLAYERS");
            if (sound == null || source == null) {
                return;
            }
            double x = x(entity);
            double y = y(entity);
            double z = z(entity);
            for (String name : new String[] { "playSound", "m_5594_" }) {
                for (Method method : level.getClass().getMethods()) {
                    if (!method.getName().equals(name) || method.getParameterCount() != 8) {
                        continue;
                    }
                    Class<?>[] p = method.getParameterTypes();
                    if (p[4].isInstance(sound) && p[5].isInstance(source)) {
                        // The method is matched by the sound and source types in positions 4 and
                        // 5. The first candidate that invokes without throwing ends the search.
                        try { method.setAccessible(true); method.invoke(level, null, x, y, z, sound, source, volume, pitch); return; } catch (Throwable ignored) { }
                    }
                }
            }
        } catch (Throwable ignored) {
        }
    }

    public static boolean isOnFire(Object entity) {
        // Also counts the entity as burning when the flag is false or unreadable but the remaining
        // fire ticks are above zero.
        if (boolNoArg(entity, "isOnFire", "m_6060_")) {
            return true;
        }
        Object ticks = invokeNoArg(entity, "getRemainingFireTicks", "m_21205_");
        return ticks instanceof Number && ((Number) ticks).intValue() > 0;
    }

    public static boolean isInWaterOrBubble(Object entity) {
        // invokeNoArg stops at the first name that exists and invokes, even if it returns false. A
        // later name such as isUnderWater is only consulted when every earlier name is missing or
        // throws.
        return boolNoArg(entity, "isInWaterOrBubble", "m_20072_", "isInWater", "m_20069_", "isInWaterRainOrBubble", "m_20071_", "isUnderWater", "m_5842_");
    }

    public static boolean isInLava(Object entity) {
        return boolNoArg(entity, "isInLava", "m_20077_");
    }

    public static boolean needsAir(Object entity) {
        // The same first-resolving rule applies to the water checks. Otherwise air below the
        // maximum counts, so 200 air out of 300 gives true, and unreadable values give false.
        if (boolNoArg(entity, "isUnderWater", "m_5842_", "isInWaterOrBubble", "m_20072_", "isInWater", "m_20069_")) {
            return true;
        }
        Object air = invokeNoArg(entity, "getAirSupply", "m_20146_");
        Object max = invokeNoArg(entity, "getMaxAirSupply", "m_6062_");
        if (air instanceof Number && max instanceof Number) {
            return ((Number) air).intValue() < ((Number) max).intValue();
        }
        return false;
    }

    public static boolean isFreezing(Object entity) {
        // As with the other boolean checks, the first method that resolves decides, so
        // isFullyFrozen is only read when isFreezing and its alternate are missing or throw.
        return boolNoArg(entity, "isFreezing", "m_146891_", "isFullyFrozen", "m_146888_");
    }

    public static void extinguish(Object entity) {
        // When clearFire returns nothing, invoke yields null, so the fire-tick reset below also
        // runs after it.
        if (invokeNoArg(entity, "clearFire", "m_20095_") != null) {
            return;
        }
        for (String name : new String[] { "setRemainingFireTicks", "m_20254_" }) {
            for (Method method : entity.getClass().getMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == 1
                        && (method.getParameterTypes()[0] == int.class || method.getParameterTypes()[0] == Integer.class)) {
                    // Sets the remaining fire ticks to zero through the first one-int setter that
                    // accepts the call.
                    try { method.setAccessible(true); method.invoke(entity, 0); return; } catch (Throwable ignored) { }
                }
            }
        }
    }

    public static boolean isFallDamageSource(Object source) {
        if (source == null) {
            return false;
        }
        // Checks four places in order: the source's message id, the damage type's message id,
        // every no-arg String getter on the type, and the source's own text. The first exact match
        // with "fall" ends the search.
        Object msgId = invokeNoArg(source, "getMsgId", "m_6157_");
        if (msgId instanceof String && "fall".equals(msgId)) {
            return true;
        }
        Object type = invokeNoArg(source, "type", "m_269111_", "getType");
        if (type != null) {
            Object typeMsg = invokeNoArg(type, "msgId", "getMessageId", "m_269073_");
            if (typeMsg instanceof String && "fall".equals(typeMsg)) {
                return true;
            }
            // Fall back to any no-arg String getter on the damage type.
            for (Method method : type.getClass().getMethods()) {
                if (method.getParameterCount() != 0 || method.getReturnType() != String.class) {
                    continue;
                }
                try {
                    method.setAccessible(true);
                    if ("fall".equals(method.invoke(type))) {
                        return true;
                    }
                } catch (Throwable ignored) {
                }
            }
        }
        // As a last resort, the lowercased toString of the source is searched for "fall",
        // excluding the names listed.
        String text = String.valueOf(source).toLowerCase(Locale.ROOT);
        // For example, a description containing "falling_block" holds "fall" but is rejected
        // because it also contains "falling".
        return text.contains("fall") && !text.contains("falling") && !text.contains("fly_into_wall") && !text.contains("flyintowall");
    }

    public static boolean isFireOrLavaDamageSource(Object source) {
        if (source == null) {
            return false;
        }
        // The matches are substrings of the combined, lowercased text from damageSourceText. Both
        // the underscore and the joined forms are listed so either naming style matches.
        String text = damageSourceText(source);
        return text.contains("lava")
                || text.contains("in_fire")
                || text.contains("infire")
                || text.contains("on_fire")
                || text.contains("onfire")
                || text.contains("hot_floor")
                || text.contains("hotfloor")
                || text.contains("magma")
                || text.equals("fire");
    }

    /**
     * Builds one space-separated string from the message id, the type's message id, the result of
     * every no-arg String getter on the type, and the source's toString. Lowercasing with
     * Locale.ROOT keeps the result the same whatever the default locale is.
     */
    private static String damageSourceText(Object source) {
        if (source == null) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        Object msgId = invokeNoArg(source, "getMsgId", "m_6157_");
        if (msgId instanceof String) {
            out.append((String) msgId).append(' ');
        }
        Object type = invokeNoArg(source, "type", "m_269111_", "getType");
        if (type != null) {
            Object typeMsg = invokeNoArg(type, "msgId", "getMessageId", "m_269073_");
            if (typeMsg instanceof String) {
                out.append((String) typeMsg).append(' ');
            }
            for (Method method : type.getClass().getMethods()) {
                if (method.getParameterCount() != 0 || method.getReturnType() != String.class) {
                    continue;
                }
                try {
                    method.setAccessible(true);
                    Object value = method.invoke(type);
                    if (value instanceof String) {
                        out.append((String) value).append(' ');
                    }
                } catch (Throwable ignored) {
                }
            }
        }
        out.append(String.valueOf(source));
        return out.toString().toLowerCase(Locale.ROOT);
    }


    /**
     * Returns true when the source's attacker or direct entity is a living entity
     * that is not item-like. Sources without such an entity return false.
     */
    public static boolean isPlayerOrMobDamageSource(Object source) {
        if (source == null) {
            return false;
        }

        // The attacker is checked first and the direct entity second. Either one being a living,
        // non-item-like entity is enough.
        Object attacker = invokeNoArg(source, "getEntity", "m_7639_");
        if (isCombatAttacker(attacker)) {
            return true;
        }

        Object direct = invokeNoArg(source, "getDirectEntity", "m_7640_");
        return isCombatAttacker(direct);
    }

    /**
     * The isItemLike test also rules out armor stands, which pass the living-entity check.
     */
    private static boolean isCombatAttacker(Object entity) {
        return entity != null && isLiving(entity) && !isItemLike(entity);
    }

    // Generic item abilities

    public static int damageNearbyMobsRadial(Object entity, double radius, float amount, String damageType, double knockback) {
        if (entity == null || radius <= 0.0D || amount <= 0.0F) {
            return 0;
        }

        List<Object> candidates = nearbyLivingMobs(entity, radius);
        int damaged = 0;
        // Iterates over a copy of the list, and re-checks the same filters even though
        // nearbyLivingMobs already applied them.
        for (Object target : new ArrayList<>(candidates)) {
            if (target == entity || !isLiving(target) || isPlayer(target) || isItemLike(target) || !isAlive(target)) {
                continue;
            }
            if (!intersectsSphere(entity, target, radius)) {
                continue;
            }
            try {
                forceDamageEntity(entity, target, amount, damageType);
                applyKnockback(entity, target, knockback);
                damaged++;
            } catch (Throwable ignored) {
            }
        }
        return damaged;
    }

    public static int damageNearbyMobsTrueSphere(Object entity, double radius, float amount, String damageType, double knockback) {
        // Alias of damageNearbyMobsRadial.
        return damageNearbyMobsRadial(entity, radius, amount, damageType, knockback);
    }

    /**
     * Unlike the radial version, this includes players. It tests distance from position to
     * position instead of against the bounding box, skips the damage-cooldown reset and the health
     * fallback, and applies knockback only when the hurt call was invoked.
     */
    public static int damageNearby(Object entity, double radius, float amount, String damageType, double knockback) {
        if (entity == null || radius <= 0.0D || amount <= 0.0F) {
            return 0;
        }
        List<Object> candidates = nearbyLivingEntities(entity, radius);
        int damaged = 0;
        for (Object target : candidates) {
            if (target == entity || !isLiving(target) || isItemLike(target) || !isWithinRadius(entity, target, radius)) {
                continue;
            }
            // damageEntity reports true once a hurt method was invoked, which does not by itself
            // prove the target lost health.
            if (damageEntity(entity, target, amount, damageType)) {
                damaged++;
                applyKnockback(entity, target, knockback);
            }
        }
        return damaged;
    }

    public static void restoreAir(Object entity) {
        // Uses the entity's own maximum air supply, or 300 when that cannot be read.
        Object max = invokeNoArg(entity, "getMaxAirSupply", "m_6062_");
        int value = max instanceof Number ? ((Number) max).intValue() : 300;
        setIntOneArg(entity, value, "setAirSupply", "m_20301_");
    }

    public static void reduceFreeze(Object entity) {
        // Sets the frozen-tick counter to zero rather than lowering it step by step.
        setIntOneArg(entity, 0, "setTicksFrozen", "m_146917_");
    }

    /**
     * Calls the first public one-int method among the given names that invokes without throwing.
     * Names are tried in order.
     */
    private static void setIntOneArg(Object entity, int value, String... names) {
        if (entity == null) {
            return;
        }
        for (String name : names) {
            for (Method method : entity.getClass().getMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == 1
                        && (method.getParameterTypes()[0] == int.class || method.getParameterTypes()[0] == Integer.class)) {
                    try {
                        method.setAccessible(true);
                        method.invoke(entity, value);
                        return;
                    } catch (Throwable ignored) {
                    }
                }
            }
        }
    }

    // Generic world/entity helpers

    public static void runAsOp(Object entity, String command) {
        // Delegates to runConsoleSilent, which already raises the source to permission level 4.
        runConsoleSilent(entity, command);
    }

    /**
     * Looks up the server from the entity and its command manager. It prefers the server's own
     * command source and falls back to the entity's. It then raises the source to permission level
     * 4 and suppresses its output, keeping the previous source at each step whose wrapper is
     * missing. Because the server source does not carry the entity's position, commands that need
     * it must anchor it themselves, as playSound does with "execute at".
     */
    public static void runConsoleSilent(Object entity, String command) {
        try {
            Object server = getServer(entity);
            if (server == null) {
                return;
            }
            Object manager = invokeNoArg(server, "getCommands", "m_129892_");
            if (manager == null) {
                return;
            }
            Object source = serverCommandSource(server);
            if (source == null) {
                source = invokeNoArg(entity, "createCommandSourceStack", "m_20203_");
            }
            if (source == null) {
                return;
            }
            Object withPermission = withPermission(source, 4);
            if (withPermission != null) {
                source = withPermission;
            }
            Object suppressed = withSuppressedOutput(source);
            if (suppressed != null) {
                source = suppressed;
            }
            invokeCommand(manager, source, command);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Gets the server's own command source, not tied to any entity.
     */
    private static Object serverCommandSource(Object server) {
        // Tries the named factory first, then any public no-arg method whose declared return type
        // is exactly CommandSourceStack, taking the first one that invokes.
        Object source = invokeNoArg(server, "createCommandSourceStack", "m_129893_");
        if (source != null) {
            return source;
        }
        for (Method method : server.getClass().getMethods()) {
            if (method.getParameterCount() == 0 && method.getReturnType().getName().equals("net.minecraft.commands.CommandSourceStack")) {
                try {
                    method.setAccessible(true);
                    return method.invoke(server);
                } catch (Throwable ignored) {
                }
            }
        }
        return null;
    }

    /**
     * Narrows the raw living-entity list to live, non-player, non-item-like entities whose boxes
     * fall inside the sphere. The identity set keeps any duplicates from the merged lookups to a
     * single entry.
     */
    private static List<Object> nearbyLivingMobs(Object entity, double radius) {
        List<Object> raw = nearbyLivingEntities(entity, radius);
        List<Object> mobs = new ArrayList<>();
        Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
        for (Object target : raw) {
            if (target == null || target == entity || !isLiving(target) || isPlayer(target) || isItemLike(target) || !isAlive(target)) {
                continue;
            }
            if (!intersectsSphere(entity, target, radius)) {
                continue;
            }
            if (seen.add(target)) {
                mobs.add(target);
            }
        }
        return mobs;
    }

    /**
     * Collects living entities inside a cube around the entity's center. The three lookup shapes
     * run in turn, and every matching method of each shape is invoked, not only the first. All the
     * results are merged through addAllValid with identity de-duplication, so an entity returned
     * by several lookups appears once. It returns an empty list when the level, the box or the
     * LivingEntity class cannot be found.
     */
    private static List<Object> nearbyLivingEntities(Object entity, double radius) {
        ArrayList<Object> out = new ArrayList<>();
        Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
        Object level = invokeNoArg(entity, "level", "m_9236_");
        if (level == null) {
            return out;
        }
        Object box = searchBoxAround(entity, radius);
        if (box == null) {
            return out;
        }

        try {
            Class<?> livingClass = Class.forName("net.minecraft.world.entity.LivingEntity");
            // The predicate leaves out null, the entity itself, non-living entities and item-like
            // entities. It is passed to the lookups that accept one and also re-applied to every
            // result.
            Predicate<Object> predicate = candidate -> candidate != null
                    && candidate != entity
                    && livingClass.isInstance(candidate)
                    && !isItemLike(candidate);

            // Try (Class, box, predicate), then (Class, box), then (entity, box, predicate) lookups.
            for (Method method : level.getClass().getMethods()) {
                if (!List.class.isAssignableFrom(method.getReturnType())) {
                    continue;
                }
                Class<?>[] p = method.getParameterTypes();
                if (p.length == 3 && p[0] == Class.class && p[1].isInstance(box) && Predicate.class.isAssignableFrom(p[2])) {
                    try {
                        Object result = method.invoke(level, livingClass, box, predicate);
                        if (result instanceof List) {
                            addAllValid(out, seen, (List<?>) result, predicate);
                        }
                    } catch (Throwable ignored) {
                    }
                }
            }

            for (Method method : level.getClass().getMethods()) {
                if (!List.class.isAssignableFrom(method.getReturnType())) {
                    continue;
                }
                Class<?>[] p = method.getParameterTypes();
                if (p.length == 2 && p[0] == Class.class && p[1].isInstance(box)) {
                    try {
                        Object result = method.invoke(level, livingClass, box);
                        if (result instanceof List) {
                            addAllValid(out, seen, (List<?>) result, predicate);
                        }
                    } catch (Throwable ignored) {
                    }
                }
            }

            for (Method method : level.getClass().getMethods()) {
                if (!List.class.isAssignableFrom(method.getReturnType())) {
                    continue;
                }
                Class<?>[] p = method.getParameterTypes();
                if (p.length == 3 && p[0].isInstance(entity) && p[1].isInstance(box) && Predicate.class.isAssignableFrom(p[2])) {
                    try {
                        Object result = method.invoke(level, entity, box, predicate);
                        if (result instanceof List) {
                            addAllValid(out, seen, (List<?>) result, predicate);
                        }
                    } catch (Throwable ignored) {
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return out;
    }

    /**
     * Re-tests every result because the two-argument lookup takes no filter. The set's add call
     * both checks for a duplicate and records the new entry.
     */
    private static void addAllValid(List<Object> out, Set<Object> seen, List<?> found, Predicate<Object> predicate) {
        for (Object o : found) {
            if (predicate.test(o) && seen.add(o)) {
                out.add(o);
            }
        }
    }

    /**
     * Both heights get the same 0.5 offset, so dy is simply the difference in feet height. An
     * entity at (0,64,0) and a target at (3,64,4) give 9 + 0 + 16 = 25, which is inside for a
     * radius of 5.
     */
    private static boolean isWithinRadius(Object entity, Object target, double radius) {
        double dx = x(target) - x(entity);
        double dy = (y(target) + 0.5D) - (y(entity) + 0.5D);
        double dz = z(target) - z(entity);
        return dx * dx + dy * dy + dz * dz <= radius * radius;
    }

    /**
     * Delegates unchanged to intersectsSphere.
     */
    private static boolean isWithinTrueSphere(Object entity, Object target, double radius) {
        return intersectsSphere(entity, target, radius);
    }

    /**
     * True when the target's bounding box, or failing that its position, lies within
     * the radius of the entity's bounding box center.
     */
    private static boolean intersectsSphere(Object entity, Object target, double radius) {
        if (entity == null || target == null || radius <= 0.0D) {
            return false;
        }

        double[] center = entityBoxCenter(entity);
        double cx = center[0];
        double cy = center[1];
        double cz = center[2];

        // Distance from the center to the nearest point of the target's box.
        Object box = invokeNoArg(target, "getBoundingBox", "m_20191_");
        if (box != null) {
            // An unreadable box gives NaN-free zeros from boxDouble. The NaN guard only stops a
            // NaN from being taken as inside. A center at x = 0 with a target box from x 2 to 3 is
            // 2 away, so it counts as inside for a radius of 2.5.
            double distSq = distanceSqPointToBox(cx, cy, cz, box);
            if (!Double.isNaN(distSq) && distSq <= radius * radius) {
                return true;
            }
        }

        // Fall back to the target's position.
        double dx = x(target) - cx;
        // The 0.5 lifts the target's feet toward its middle, to compare against the box center.
        double dy = (y(target) + 0.5D) - cy;
        double dz = z(target) - cz;
        return dx * dx + dy * dy + dz * dz <= radius * radius;
    }

    /**
     * Returns the center of the entity's box when its bounds are usable. Otherwise it returns the
     * entity's position raised by 0.9 on the y axis.
     */
    private static double[] entityBoxCenter(Object entity) {
        Object box = invokeNoArg(entity, "getBoundingBox", "m_20191_");
        if (box != null) {
            double minX = boxDouble(box, "minX", "f_82288_");
            double minY = boxDouble(box, "minY", "f_82289_");
            double minZ = boxDouble(box, "minZ", "f_82290_");
            double maxX = boxDouble(box, "maxX", "f_82291_");
            double maxY = boxDouble(box, "maxY", "f_82292_");
            double maxZ = boxDouble(box, "maxZ", "f_82293_");
            if (hasUsableBounds(entity, minX, minY, minZ, maxX, maxY, maxZ)) {
                return new double[] { (minX + maxX) * 0.5D, (minY + maxY) * 0.5D, (minZ + maxZ) * 0.5D };
            }
        }
        return new double[] { x(entity), y(entity) + 0.9D, z(entity) };
    }

    private static boolean hasUsableBounds(Object entity, double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        // Inverted bounds on any axis are rejected. An all-zero box is what boxDouble produces
        // when no field can be read.
        if (maxX < minX || maxY < minY || maxZ < minZ) {
            return false;
        }
        if (minX == 0.0D && minY == 0.0D && minZ == 0.0D && maxX == 0.0D && maxY == 0.0D && maxZ == 0.0D) {
            // An all-zero box is only trusted when the entity really sits at the origin.
            double ex = x(entity);
            double ey = y(entity);
            double ez = z(entity);
            return Math.abs(ex) < 0.0001D && Math.abs(ey) < 0.0001D && Math.abs(ez) < 0.0001D;
        }
        return true;
    }

    /**
     * Builds a cube of side 2×radius around the entity's center, so every point of the sphere lies
     * inside it. If no box can be constructed it inflates the entity's own box, or returns that
     * box unchanged when inflating fails.
     */
    private static Object searchBoxAround(Object entity, double radius) {
        double[] center = entityBoxCenter(entity);
        Object sphereBounds = constructAabb(
                center[0] - radius, center[1] - radius, center[2] - radius,
                center[0] + radius, center[1] + radius, center[2] + radius
        );
        if (sphereBounds != null) {
            return sphereBounds;
        }

        Object box = invokeNoArg(entity, "getBoundingBox", "m_20191_");
        if (box == null) {
            return null;
        }
        Object inflated = invokeBoxInflate(box, radius, radius, radius);
        return inflated != null ? inflated : box;
    }

    /**
     * Uses the first public six-parameter constructor, converting each double to the type that
     * parameter declares. The first such constructor decides the result: if it throws, the outer
     * catch returns null without trying others.
     */
    private static Object constructAabb(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        try {
            Class<?> aabbClass = Class.forName("net.minecraft.world.phys.AABB");
            for (Constructor<?> ctor : aabbClass.getConstructors()) {
                if (ctor.getParameterCount() != 6) {
                    continue;
                }
                Class<?>[] p = ctor.getParameterTypes();
                Object[] args = new Object[] {
                        convertNumber(minX, p[0]),
                        convertNumber(minY, p[1]),
                        convertNumber(minZ, p[2]),
                        convertNumber(maxX, p[3]),
                        convertNumber(maxY, p[4]),
                        convertNumber(maxZ, p[5])
                };
                ctor.setAccessible(true);
                return ctor.newInstance(args);
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    private static double distanceSqPointToBox(double px, double py, double pz, Object box) {
        double minX = boxDouble(box, "minX", "f_82288_");
        double minY = boxDouble(box, "minY", "f_82289_");
        double minZ = boxDouble(box, "minZ", "f_82290_");
        double maxX = boxDouble(box, "maxX", "f_82291_");
        double maxY = boxDouble(box, "maxY", "f_82292_");
        double maxZ = boxDouble(box, "maxZ", "f_82293_");

        // Clamps the point to the box on each axis, so a point inside the box gives 0. The point
        // (0,0,0) against a box spanning x 1..2, y -1..1 and z -1..1 gives dx = 1 and a squared
        // distance of 1.
        double dx = px < minX ? minX - px : (px > maxX ? px - maxX : 0.0D);
        double dy = py < minY ? minY - py : (py > maxY ? py - maxY : 0.0D);
        double dz = pz < minZ ? minZ - pz : (pz > maxZ ? pz - maxZ : 0.0D);
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Walks the class and its superclasses, reading declared fields including private ones under
     * the given name and then the second name. It returns the first numeric value found, and 0
     * when there is none.
     */
    private static double boxDouble(Object box, String named, String obfuscated) {
        if (box == null) {
            return 0.0D;
        }
        for (Class<?> c = box.getClass(); c != null; c = c.getSuperclass()) {
            for (String name : new String[] { named, obfuscated }) {
                try {
                    Field field = c.getDeclaredField(name);
                    field.setAccessible(true);
                    Object value = field.get(box);
                    if (value instanceof Number) {
                        return ((Number) value).doubleValue();
                    }
                } catch (Throwable ignored) {
                }
            }
        }
        return 0.0D;
    }

    /**
     * Returns the entity's box grown by expand on every axis, or the unexpanded box when inflating
     * fails, or null without a box.
     */
    private static Object boundingBox(Object entity, double expand) {
        Object box = invokeNoArg(entity, "getBoundingBox", "m_20191_");
        if (box == null) {
            return null;
        }
        Object inflated = invokeBoxInflate(box, expand, expand, expand);
        return inflated != null ? inflated : box;
    }

    /**
     * Calls the first three-parameter method, among the names in order, that accepts the arguments
     * converted to its declared parameter types. It returns null when none works.
     */
    private static Object invokeBoxInflate(Object box, double x, double y, double z) {
        for (String name : new String[] { "inflate", "m_82400_", "m_82363_" }) {
            for (Method method : box.getClass().getMethods()) {
                if (!method.getName().equals(name) || method.getParameterCount() != 3) {
                    continue;
                }
                try {
                    Class<?>[] p = method.getParameterTypes();
                    Object[] args = new Object[] { convertNumber(x, p[0]), convertNumber(y, p[1]), convertNumber(z, p[2]) };
                    method.setAccessible(true);
                    return method.invoke(box, args);
                } catch (Throwable ignored) {
                }
            }
        }

        return null;
    }

    /**
     * Records the target's health, clears its damage-cooldown fields, then calls hurt. It reports
     * true when hurt ran and the target either died or lost health.
     */
    private static boolean forceDamageEntity(Object attacker, Object target, float amount, String damageType) {
        if (target == null || amount <= 0.0F) {
            return false;
        }
        float before = health(target);
        clearDamageCooldown(target);
        boolean called = damageEntity(attacker, target, amount, damageType);
        float after = health(target);
        if (called && (!isAlive(target) || after < before)) {
            return true;
        }
        // Health did not change after the hurt call; take the amount off directly.
        if (before > 0.0F && Math.abs(after - before) < 0.0001F) {
            setHealth(target, Math.max(0.0F, before - amount));
            return true;
        }
        return called;
    }

    private static void clearDamageCooldown(Object entity) {
        if (entity == null) {
            return;
        }
        // Zeroes both counters so that a hit landing soon after an earlier one is not absorbed by
        // the invulnerability window.
        setIntField(entity, 0, "invulnerableTime", "f_19802_", "hurtTime", "f_20916_");
    }

    private static void setHealth(Object entity, float amount) {
        if (entity == null) {
            return;
        }
        for (String name : new String[] { "setHealth", "m_21153_" }) {
            for (Method method : entity.getClass().getMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == 1
                        && (method.getParameterTypes()[0] == float.class || method.getParameterTypes()[0] == Float.class)) {
                    try {
                        method.setAccessible(true);
                        method.invoke(entity, amount);
                        return;
                    } catch (Throwable ignored) {
                    }
                }
            }
        }
    }

    /**
     * Sets every listed int field found anywhere in the class hierarchy, not only the first one,
     * so each name that exists is set to the value.
     */
    private static void setIntField(Object entity, int value, String... names) {
        if (entity == null) {
            return;
        }
        for (Class<?> c = entity.getClass(); c != null; c = c.getSuperclass()) {
            for (String name : names) {
                try {
                    Field field = c.getDeclaredField(name);
                    if (field.getType() == int.class || field.getType() == Integer.class) {
                        field.setAccessible(true);
                        field.set(entity, value);
                    }
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * Builds a damage source and calls the first two-parameter hurt method whose second parameter
     * is a float. It returns true once the invocation returns, even if hurt itself reports that no
     * damage was done.
     */
    private static boolean damageEntity(Object attacker, Object target, float amount, String damageType) {
        Object source = damageSource(attacker, target, damageType);
        if (source == null) {
            return false;
        }
        for (String name : new String[] { "hurt", "m_6469_" }) {
            for (Method method : target.getClass().getMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == 2
                        && (method.getParameterTypes()[1] == float.class || method.getParameterTypes()[1] == Float.class)) {
                    try {
                        method.setAccessible(true);
                        method.invoke(target, source, amount);
                        return true;
                    } catch (Throwable ignored) {
                    }
                }
            }
        }
        return false;
    }

    /**
     * Resolves the damage type by id through the attacker's level registries: the registry key,
     * then the registry, then the holder. It then builds a DamageSource with the first public
     * constructor, in reflection order, that fits 1, 2 or 3 arguments. Whenever a step is missing
     * it returns the target's generic source instead.
     */
    private static Object damageSource(Object attacker, Object target, String damageType) {
        Object level = invokeNoArg(attacker, "level", "m_9236_");
        Object access = invokeNoArg(level, "registryAccess", "m_9598_");
        if (access == null) {
            return genericDamageSource(target);
        }
        Object key = damageTypeResourceKey(damageType);
        if (key == null) {
            return genericDamageSource(target);
        }
        try {
            Class<?> registries = Class.forName("net.minecraft.core.registries.Registries");
            Object damageTypeRegistry = null;
            for (Field field : registries.getFields()) {
                if ("DAMAGE_TYPE".equals(field.getName()) || "f_268580_".equals(field.getName())) {
                    damageTypeRegistry = field.get(null);
                    break;
                }
            }
            if (damageTypeRegistry == null) {
                return genericDamageSource(target);
            }

            // The OrThrow lookups may throw for unknown registries or keys. invokeOneArg swallows
            // that and returns null, which leads to the generic fallback.
            Object registry = invokeOneArg(access, damageTypeRegistry, "registryOrThrow", "m_175515_");
            if (registry == null) {
                return genericDamageSource(target);
            }
            Object holder = invokeOneArg(registry, key, "getHolderOrThrow", "m_246971_");
            if (holder == null) {
                return genericDamageSource(target);
            }

            Class<?> damageSourceClass = Class.forName("net.minecraft.world.damagesource.DamageSource");
            for (Constructor<?> ctor : damageSourceClass.getConstructors()) {
                if (ctor.getParameterCount() == 1 && ctor.getParameterTypes()[0].isInstance(holder)) {
                    return ctor.newInstance(holder);
                }
                if (ctor.getParameterCount() == 2 && ctor.getParameterTypes()[0].isInstance(holder) && ctor.getParameterTypes()[1].isInstance(attacker)) {
                    return ctor.newInstance(holder, attacker);
                }
                if (ctor.getParameterCount() == 3 && ctor.getParameterTypes()[0].isInstance(holder) && ctor.getParameterTypes()[1].isInstance(attacker) && ctor.getParameterTypes()[2].isInstance(attacker)) {
                    // The three-argument form passes the attacker as both the direct and the
                    // causing entity.
                    return ctor.newInstance(holder, attacker, attacker);
                }
            }
        } catch (Throwable ignored) {
        }
        return genericDamageSource(target);
    }

    /**
     * Prefers the magic source, then the generic one, then any public no-arg method returning
     * DamageSource. It returns null when the target offers no damage sources.
     */
    private static Object genericDamageSource(Object target) {
        Object damageSources = invokeNoArg(target, "damageSources", "m_269291_");
        if (damageSources == null) {
            return null;
        }
        Object magic = invokeNoArg(damageSources, "magic", "m_269333_");
        if (magic != null) {
            return magic;
        }
        Object generic = invokeNoArg(damageSources, "generic", "m_269093_");
        if (generic != null) {
            return generic;
        }
        for (Method method : damageSources.getClass().getMethods()) {
            if (method.getParameterCount() == 0 && method.getReturnType().getName().equals("net.minecraft.world.damagesource.DamageSource")) {
                try {
                    return method.invoke(damageSources);
                } catch (Throwable ignored) {
                }
            }
        }
        return null;
    }

    /**
     * Combines the damage-type registry key with the parsed id through the first public static
     * two-parameter method of ResourceKey that accepts them. It returns null at any missing step.
     */
    private static Object damageTypeResourceKey(String damageType) {
        try {
            Object id = resourceLocation(damageType);
            if (id == null) {
                return null;
            }
            Class<?> registries = Class.forName("net.minecraft.core.registries.Registries");
            Object registry = null;
            for (Field field : registries.getFields()) {
                if ("DAMAGE_TYPE".equals(field.getName()) || "f_268580_".equals(field.getName())) {
                    registry = field.get(null);
                    break;
                }
            }
            if (registry == null) {
                return null;
            }
            Class<?> resourceKey = Class.forName("net.minecraft.resources.ResourceKey");
            for (Method method : resourceKey.getMethods()) {
                if (method.getParameterCount() == 2 && method.getParameterTypes()[0].isInstance(registry) && method.getParameterTypes()[1].isInstance(id)) {
                    return method.invoke(null, registry, id);
                }
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    private static void applyKnockback(Object attacker, Object target, double strength) {
        if (strength <= 0.0D) {
            return;
        }
        // The direction is the attacker minus the target. When both stand on the same spot, with a
        // squared distance under 0.0001, dx becomes 0.01 so the push still has a non-zero
        // direction.
        double dx = x(attacker) - x(target);
        double dz = z(attacker) - z(target);
        if (dx * dx + dz * dz < 0.0001D) {
            dx = 0.01D;
        }
        for (String name : new String[] { "knockback", "m_147240_" }) {
            for (Method method : target.getClass().getMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == 3) {
                    try {
                        Class<?>[] p = method.getParameterTypes();
                        // Arguments are converted to whatever numeric types the three-parameter
                        // method declares.
                        Object[] args = new Object[] { convertNumber(strength, p[0]), convertNumber(dx, p[1]), convertNumber(dz, p[2]) };
                        method.setAccessible(true);
                        method.invoke(target, args);
                        return;
                    } catch (Throwable ignored) {
                    }
                }
            }
        }
    }

    /**
     * Uses the isAlive flag when it can be read, then health above zero, and otherwise assumes the
     * entity is alive.
     */
    private static boolean isAlive(Object entity) {
        if (entity == null) {
            return false;
        }
        Object result = invokeNoArg(entity, "isAlive", "m_6084_");
        if (result instanceof Boolean) {
            return ((Boolean) result).booleanValue();
        }
        Object health = invokeNoArg(entity, "getHealth", "m_21223_");
        if (health instanceof Number) {
            return ((Number) health).floatValue() > 0.0F;
        }
        return true;
    }

    private static boolean isLiving(Object entity) {
        if (entity == null) {
            return false;
        }
        try {
            return Class.forName("net.minecraft.world.entity.LivingEntity").isInstance(entity);
        } catch (Throwable ignored) {
            // Only reached when the LivingEntity class cannot be loaded; it then matches "Living"
            // in the class name.
            return entity.getClass().getName().contains("Living");
        }
    }

    /**
     * A null counts as item-like, so callers exclude it. The test is a substring match on the
     * class name.
     */
    private static boolean isItemLike(Object entity) {
        if (entity == null) {
            return true;
        }
        String name = entity.getClass().getName();
        return name.contains("ItemEntity") || name.contains("ExperienceOrb") || name.contains("ArmorStand");
    }

    /**
     * Reads the x coordinate, or returns 0 when it cannot be read; y and z below follow the same
     * rule.
     */
    private static double x(Object entity) {
        Object value = invokeNoArg(entity, "getX", "m_20185_");
        return value instanceof Number ? ((Number) value).doubleValue() : 0.0D;
    }

    private static double y(Object entity) {
        Object value = invokeNoArg(entity, "getY", "m_20186_");
        return value instanceof Number ? ((Number) value).doubleValue() : 0.0D;
    }

    private static double z(Object entity) {
        Object value = invokeNoArg(entity, "getZ", "m_20189_");
        return value instanceof Number ? ((Number) value).doubleValue() : 0.0D;
    }

    /**
     * A player name works directly as a command target. Otherwise the UUID string is used, and
     * null is returned when neither is available, which makes callers skip their command.
     */
    private static String commandSelector(Object entity) {
        String name = scoreboardName(entity);
        if (name != null && !name.isBlank()) {
            return name;
        }
        UUID uuid = uuid(entity);
        return uuid == null ? null : uuid.toString();
    }

    /**
     * Tries the scoreboard name, then the profile name, then the display name's plain string,
     * accepting the first one that is not blank.
     */
    private static String scoreboardName(Object entity) {
        Object name = invokeNoArg(entity, "getScoreboardName", "m_6302_");
        if (name instanceof String && !((String) name).isBlank()) {
            return (String) name;
        }
        Object profile = invokeNoArg(entity, "getGameProfile", "m_36316_");
        Object profileName = invokeNoArg(profile, "getName");
        if (profileName instanceof String && !((String) profileName).isBlank()) {
            return (String) profileName;
        }
        Object componentName = invokeNoArg(invokeNoArg(entity, "getName", "m_5446_"), "getString", "m_130439_");
        if (componentName instanceof String && !((String) componentName).isBlank()) {
            return (String) componentName;
        }
        return null;
    }

    private static String jsonText(String text) {
        // Replaces section signs with ampersands, then escapes backslashes and quotes. He said
        // "hi" becomes {"text":"He said \"hi\""}. No other characters are escaped.
        String safe = text == null ? "" : text.replace('§', '&');
        return "{\"text\":\"" + safe.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
    }

    /**
     * Builds a relative coordinate: near-zero gives "~" and 1.5 gives "~1.5".
     */
    private static String rel(double value) {
        return Math.abs(value) < 0.0001D ? "~" : "~" + fmt(value);
    }

    /**
     * Rounds to three decimals and trims trailing zeros and a bare point. So 0.75 gives "0.750"
     * and then "0.75", 1.0 gives "1.000" and then "1", and anything under 0.0001 in size gives
     * "0".
     */
    private static String fmt(double value) {
        if (Math.abs(value) < 0.0001D) {
            value = 0.0D;
        }
        String out = String.format(Locale.ROOT, "%.3f", value);
        while (out.contains(".") && out.endsWith("0")) {
            out = out.substring(0, out.length() - 1);
        }
        if (out.endsWith(".")) {
            out = out.substring(0, out.length() - 1);
        }
        return out;
    }

    /**
     * Falls back to the first public no-arg method whose lowercased name contains "suppress" and
     * whose return type accepts the source's own class.
     */
    private static Object withSuppressedOutput(Object source) {
        Object direct = invokeNoArg(source, "withSuppressedOutput", "m_81310_");
        if (direct != null) {
            return direct;
        }
        for (Method method : source.getClass().getMethods()) {
            if (method.getParameterCount() == 0 && method.getReturnType().isAssignableFrom(source.getClass())) {
                String name = method.getName().toLowerCase(Locale.ROOT);
                if (name.contains("suppress")) {
                    try {
                        return method.invoke(source);
                    } catch (Throwable ignored) {
                    }
                }
            }
        }
        return null;
    }

    /**
     * The int is boxed for invokeOneArg, and wrap lets it match an int parameter. The fallback
     * takes the first public method, in reflection order, with one int parameter and a return type
     * that accepts the source's class.
     */
    private static Object withPermission(Object source, int level) {
        Object direct = invokeOneArg(source, level, "withPermission", "m_81324_");
        if (direct != null) {
            return direct;
        }
        for (Method method : source.getClass().getMethods()) {
            if (method.getParameterCount() == 1 && method.getParameterTypes()[0] == int.class && method.getReturnType().isAssignableFrom(source.getClass())) {
                try {
                    return method.invoke(source, level);
                } catch (Throwable ignored) {
                }
            }
        }
        return null;
    }

    /**
     * Falls back to the first declared "server" field found walking up the class hierarchy. It
     * returns that field's value even when it is null, which ends the walk.
     */
    private static Object getServer(Object entity) {
        Object direct = invokeNoArg(entity, "getServer", "m_20194_");
        if (direct != null) {
            return direct;
        }
        for (Class<?> c = entity.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField("server");
                field.setAccessible(true);
                return field.get(entity);
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    private static void invokeCommand(Object manager, Object source, String command) {
        // Strips one leading slash, so "/say hi" becomes "say hi".
        String clean = command.startsWith("/") ? command.substring(1) : command;
        for (String name : new String[] { "performPrefixedCommand", "m_242674_", "m_230957_" }) {
            for (Method method : manager.getClass().getMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == 2
                        && method.getParameterTypes()[1] == String.class
                        && method.getParameterTypes()[0].isInstance(source)) {
                    try {
                        method.invoke(manager, source, clean);
                        return;
                    } catch (Throwable ignored) {
                    }
                }
            }
        }
        // Second pass: any public method taking the source and a String that returns int, Integer
        // or void. The first one that invokes without throwing is used.
        for (Method method : manager.getClass().getMethods()) {
            if (method.getParameterCount() == 2 && method.getParameterTypes()[1] == String.class
                    && method.getParameterTypes()[0].isInstance(source)
                    && (method.getReturnType() == int.class || method.getReturnType() == Integer.class || method.getReturnType() == void.class)) {
                try {
                    method.invoke(manager, source, clean);
                    return;
                } catch (Throwable ignored) {
                }
            }
        }
    }


    /**
     * Calls the static one-String factory by the readable name and then the alternate. It returns
     * null when neither can be called.
     */
    private static Object literal(String text) {
        try {
            Class<?> component = Class.forName("net.minecraft.network.chat.Component");
            for (String name : new String[] { "literal", "m_237113_" }) {
                try {
                    return component.getMethod(name, String.class).invoke(null, text);
                } catch (Throwable ignored) {
                }
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Searches the named registry fields first. If they give nothing, it asks every public field
     * of BuiltInRegistries, and the first one holding a value for the key wins. A throw anywhere
     * ends the search with null.
     */
    private static Object registryValue(String named, String obfuscated, String id) {
        try {
            Class<?> registries = Class.forName("net.minecraft.core.registries.BuiltInRegistries");
            Object key = resourceLocation(id);
            if (key == null) {
                return null;
            }
            for (Field field : registries.getFields()) {
                if (named.equals(field.getName()) || obfuscated.equals(field.getName())) {
                    Object value = registryGet(field.get(null), key);
                    if (value != null) {
                        return value;
                    }
                }
            }
            for (Field field : registries.getFields()) {
                Object value = registryGet(field.get(null), key);
                if (value != null) {
                    return value;
                }
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Tries get and its alternate first. Otherwise it calls the first public one-parameter method
     * that accepts the key and returns its result, even if that result is null.
     */
    private static Object registryGet(Object registry, Object key) {
        if (registry == null || key == null) {
            return null;
        }
        Object value = invokeOneArg(registry, key, "get", "m_7745_");
        if (value != null) {
            return value;
        }
        for (Method method : registry.getClass().getMethods()) {
            if (method.getParameterCount() == 1 && method.getParameterTypes()[0].isInstance(key)) {
                try {
                    return method.invoke(registry, key);
                } catch (Throwable ignored) {
                }
            }
        }
        return null;
    }

    /**
     * Tries tryParse first, then the one-String constructor, then splits at the first colon. For
     * example, "minecraft:speed" becomes the namespace "minecraft" and the path "speed". An id
     * with no colon, or a leading colon, gives null when both earlier steps fail.
     */
    private static Object resourceLocation(String id) {
        try {
            Class<?> resourceLocation = Class.forName("net.minecraft.resources.ResourceLocation");
            try {
                Object value = resourceLocation.getMethod("tryParse", String.class).invoke(null, id);
                if (value != null) {
                    return value;
                }
            } catch (Throwable ignored) {
            }
            try {
                return resourceLocation.getConstructor(String.class).newInstance(id);
            } catch (Throwable ignored) {
                int idx = id.indexOf(':');
                if (idx > 0) {
                    return resourceLocation.getConstructor(String.class, String.class).newInstance(id.substring(0, idx), id.substring(idx + 1));
                }
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Matches a constant by its enum name or by its string form. Classes that are not enums have
     * no constants, so they give null.
     */
    private static Object enumConstant(String className, String name) {
        try {
            Class<?> c = Class.forName(className);
            Object[] values = c.getEnumConstants();
            if (values == null) {
                return null;
            }
            for (Object value : values) {
                if (value instanceof Enum && name.equals(((Enum<?>) value).name())) {
                    return value;
                }
                if (name.equals(String.valueOf(value))) {
                    return value;
                }
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Returns the result of the first public no-arg method whose return type is Item or a subclass
     * of it.
     */
    private static Object findItemByReturnType(Object stack) {
        try {
            Class<?> itemClass = Class.forName("net.minecraft.world.item.Item");
            for (Method method : stack.getClass().getMethods()) {
                if (method.getParameterCount() == 0 && itemClass.isAssignableFrom(method.getReturnType())) {
                    try {
                        return method.invoke(stack);
                    } catch (Throwable ignored) {
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    private static boolean boolNoArg(Object target, String... names) {
        Object value = invokeNoArg(target, names);
        // A missing method, a null result or any non-Boolean result counts as false.
        return value instanceof Boolean && (Boolean) value;
    }

    /**
     * getMethod finds only public methods, inherited ones included. The first name that resolves
     * and invokes without throwing decides the result, even if it returns null or false; later
     * names are tried only after a failure.
     */
    private static Object invokeNoArg(Object target, String... names) {
        if (target == null) {
            return null;
        }
        for (String name : names) {
            try {
                Method method = target.getClass().getMethod(name);
                method.setAccessible(true);
                return method.invoke(target);
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    /**
     * Returns null for a null target or argument. Parameter types are boxed through wrap so that a
     * boxed argument matches a primitive parameter.
     */
    private static Object invokeOneArg(Object target, Object arg, String... names) {
        if (target == null || arg == null) {
            return null;
        }
        for (String name : names) {
            for (Method method : target.getClass().getMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == 1 && wrap(method.getParameterTypes()[0]).isInstance(arg)) {
                    try {
                        method.setAccessible(true);
                        return method.invoke(target, arg);
                    } catch (Throwable ignored) {
                    }
                }
            }
        }
        return null;
    }

    /**
     * Casts to int or long truncate toward zero, so 2.9 becomes 2 and -2.9 becomes -2. Any type
     * other than int, float or long gets the double unchanged.
     */
    private static Object convertNumber(double value, Class<?> type) {
        if (type == int.class || type == Integer.class) {
            return (int) value;
        }
        if (type == float.class || type == Float.class) {
            return (float) value;
        }
        if (type == long.class || type == Long.class) {
            return (long) value;
        }
        return value;
    }

    /**
     * Needed because Class.isInstance is always false for a primitive class, so int.class would
     * reject an Integer argument.
     */
    private static Class<?> wrap(Class<?> c) {
        if (!c.isPrimitive()) {
            return c;
        }
        if (c == int.class) return Integer.class;
        if (c == boolean.class) return Boolean.class;
        if (c == float.class) return Float.class;
        if (c == double.class) return Double.class;
        if (c == long.class) return Long.class;
        if (c == short.class) return Short.class;
        if (c == byte.class) return Byte.class;
        if (c == char.class) return Character.class;
        return c;
    }

    /** Client-side check for entities, block entities and levels; false when no level is known. */
    public static boolean isClientSide(Object eventOrEntity) {
        if (eventOrEntity == null) {
            return false;
        }
        // Unlike the rest of the class, this uses typed instanceof checks and direct calls. Any
        // other object, an event included, gives false, which the spawn helpers take to mean the
        // server side.
        if (eventOrEntity instanceof Entity entity) {
            Level entityLevel = entity.m_9236_();
            return entityLevel != null && entityLevel.m_5776_();
        }
        if (eventOrEntity instanceof BlockEntity blockEntity) {
            Level blockEntityLevel = blockEntity.m_58904_();
            return blockEntityLevel != null && blockEntityLevel.m_5776_();
        }
        if (eventOrEntity instanceof Level level) {
            return level.m_5776_();
        }
        return false;
    }

}
