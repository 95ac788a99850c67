/*
 * Wraps Minecraft calls on players, living entities, item stacks, levels and vectors in static
 * helpers that look up methods and fields by name at run time, trying each listed name in turn.
 * Most helpers go through invoke, which searches the target's class and then its superclasses for
 * each name, and returns null when nothing matches or the call throws. Callers then check the type
 * of the result and fall back to null, false, zero or a given default. The block-properties
 * builder chains several such calls and keeps the previous builder whenever a step yields null.
 */
package com.galtalin.vault.starter;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.UUID;
import java.util.function.ToIntFunction;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.phys.Vec3;

/** Small reflection helpers that try several method and field names in turn. */
public final class StarterRuntime {
    private StarterRuntime() { }

    /**
     * A Class target means a static call: the search starts at that class and the receiver given
     * to Method.invoke is null. Only declared methods with exactly these parameter types match, so
     * passing Integer.class for an int parameter finds nothing. A void method also returns null,
     * so a null result cannot tell a missing method from a successful void call.
     */
    public static Object invoke(Object target, String[] names, Class<?>[] types, Object... args) {
        if (target == null) return null;
        Class<?> start = target instanceof Class<?> direct ? direct : target.getClass();
        for (String name : names) {
            Class<?> type = start;
            while (type != null) {
                try {
                    Method method = type.getDeclaredMethod(name, types);
                    method.setAccessible(true);
                    return method.invoke(target instanceof Class<?> ? null : target, args);
                } catch (Throwable ignored) {
                    // An exception thrown by the called method itself is also caught here, so the
                    // search moves on to the superclass and then to the later names.
                    type = type.getSuperclass();
                }
            }
        }
        return null;
    }

    private static Class<?> primitiveWrap(Class<?> type) {
        if (type == Integer.TYPE) return Integer.class;
        if (type == Long.TYPE) return Long.class;
        if (type == Double.TYPE) return Double.class;
        if (type == Float.TYPE) return Float.class;
        if (type == Boolean.TYPE) return Boolean.class;
        if (type == Byte.TYPE) return Byte.class;
        if (type == Short.TYPE) return Short.class;
        if (type == Character.TYPE) return Character.class;
        return type;
    }

    public static Object noArg(Object target, String... names) {
        return invoke(target, names, new Class<?>[0]);
    }

    public static boolean bool(Object target, String... names) {
        // Any result that is not a Boolean, including null from a failed lookup, reads as false.
        return noArg(target, names) instanceof Boolean value && value;
    }

    /**
     * The fallback is returned when no name resolves or the result is not a Number; teleport
     * relies on this by passing NaN.
     */
    public static double number(Object target, double fallback, String... names) {
        Object value = noArg(target, names);
        return value instanceof Number number ? number.doubleValue() : fallback;
    }

    /**
     * If neither method yields a Boolean, the public field f_46443_ is read instead; a null level
     * or an unreadable field ends up as false.
     */
    public static boolean isClient(Object level) {
        Object value = noArg(level, "isClientSide", "m_5776_");
        if (value instanceof Boolean direct) return direct;
        try { return level.getClass().getField("f_46443_").getBoolean(level); } catch (Throwable ignored) { return false; }
    }

    public static ItemStack itemInHand(Player player, InteractionHand hand) {
        // The parameter type must be exactly InteractionHand for the lookup to match.
        Object value = invoke(player, new String[] {"getItemInHand", "m_21120_"}, new Class<?>[] {InteractionHand.class}, hand);
        return value instanceof ItemStack stack ? stack : null;
    }

    public static ItemStack useItem(Object living) {
        Object value = noArg(living, "getUseItem", "m_21211_");
        return value instanceof ItemStack stack ? stack : null;
    }

    public static ItemStack mainHand(Object living) {
        Object value = noArg(living, "getMainHandItem", "m_21205_");
        return value instanceof ItemStack stack ? stack : null;
    }

    /**
     * A null stack counts as empty, but a non-null stack whose isEmpty lookup fails reads as not
     * empty, because bool then gives false.
     */
    public static boolean empty(ItemStack stack) {
        return stack == null || bool(stack, "isEmpty", "m_41619_");
    }

    public static Item item(ItemStack stack) {
        Object value = noArg(stack, "getItem", "m_41720_");
        return value instanceof Item item ? item : null;
    }

    public static boolean isUsing(Object living) {
        return bool(living, "isUsingItem", "m_6117_");
    }

    public static void startUsing(Player player, InteractionHand hand) {
        invoke(player, new String[] {"startUsingItem", "m_6672_"}, new Class<?>[] {InteractionHand.class}, hand);
    }

    public static void stopUsing(Object living) {
        // Only the first name that resolves is called; the later names are fallbacks, not extra
        // steps.
        noArg(living, "stopUsingItem", "releaseUsingItem", "m_5810_", "m_21253_");
    }

    public static UUID uuid(Object entity) {
        Object value = noArg(entity, "getUUID", "m_20148_");
        return value instanceof UUID id ? id : null;
    }

    public static Vec3 look(Object entity) {
        // Unlike its neighbours, this casts and calls directly, so an argument that is not an
        // Entity throws ClassCastException instead of returning null.
        return ((Entity) entity).m_20154_();
    }

    public static Vec3 pos(Object entity) {
        Object value = noArg(entity, "position", "m_20182_");
        return value instanceof Vec3 vec ? vec : null;
    }

    public static double x(Vec3 vec) { return fieldDouble(vec, "f_82479_", "x"); }
    public static double y(Vec3 vec) { return fieldDouble(vec, "f_82480_", "y"); }
    public static double z(Vec3 vec) { return fieldDouble(vec, "f_82481_", "z"); }
    /**
     * Only public fields are searched, through getField; a null target or unreadable names give 0
     * instead of an error.
     */
    private static double fieldDouble(Object target, String... names) {
        for (String name : names) {
            try { return target.getClass().getField(name).getDouble(target); } catch (Throwable ignored) { }
        }
        return 0D;
    }

    /**
     * The velocity is set through a direct call and then handed to markVelocity, so that the
     * change is flagged by StarterWeaponFixes.
     */
    public static void velocity(Object entity, double x, double y, double z) {
        ((Entity) entity).m_20334_(x, y, z);
        markVelocity(entity);
    }

    public static void markVelocity(Object entity) {
        StarterWeaponFixes.markMotion(entity);
    }

    public static boolean onGround(Object entity) {
        return bool(entity, "onGround", "m_20096_");
    }

    public static Object level(Object entity) {
        return noArg(entity, "level", "m_9236_");
    }

    public static long gameTime(Object level) {
        Object value = noArg(level, "getGameTime", "m_46467_");
        return value instanceof Number number ? number.longValue() : 0L;
    }

    /**
     * If getCooldowns cannot be resolved, cooldowns is null, invoke returns null at once, and the
     * item reads as not on cooldown.
     */
    public static boolean onCooldown(Player player, Item item) {
        Object cooldowns = noArg(player, "getCooldowns", "m_36335_");
        Object value = invoke(cooldowns, new String[] {"isOnCooldown", "m_41519_"}, new Class<?>[] {Item.class}, item);
        return value instanceof Boolean b && b;
    }

    public static void cooldown(Player player, Item item, int ticks) {
        Object cooldowns = noArg(player, "getCooldowns", "m_36335_");
        // int.class must match the primitive parameter; Method.invoke unboxes the boxed ticks
        // value.
        invoke(cooldowns, new String[] {"addCooldown", "m_41524_"}, new Class<?>[] {Item.class, int.class}, item, ticks);
    }

    public static CompoundTag tag(ItemStack stack) {
        Object value = noArg(stack, "getOrCreateTag", "m_41784_");
        return value instanceof CompoundTag tag ? tag : null;
    }

    /**
     * Unlike tag, this never creates a tag, so readers can query a stack without changing it.
     */
    public static CompoundTag existingTag(ItemStack stack) {
        Object value = noArg(stack, "getTag", "m_41783_");
        return value instanceof CompoundTag tag ? tag : null;
    }

    public static void putLong(ItemStack stack, String key, long value) {
        // tag creates the stack's tag if it is absent; if that lookup yields null, the write is
        // silently skipped.
        invoke(tag(stack), new String[] {"putLong", "m_128356_"}, new Class<?>[] {String.class, long.class}, key, value);
    }

    /**
     * A stack without a tag yields 0, and the stack stays unchanged.
     */
    public static long getLong(ItemStack stack, String key) {
        CompoundTag tag = existingTag(stack);
        if (tag == null) return 0L;
        Object value = invoke(tag, new String[] {"getLong", "m_128454_"}, new Class<?>[] {String.class}, key);
        return value instanceof Number number ? number.longValue() : 0L;
    }

    public static void putBool(ItemStack stack, String key, boolean value) {
        invoke(tag(stack), new String[] {"putBoolean", "m_128379_"}, new Class<?>[] {String.class, boolean.class}, key, value);
    }

    public static boolean getBool(ItemStack stack, String key) {
        CompoundTag tag = existingTag(stack);
        if (tag == null) return false;
        Object value = invoke(tag, new String[] {"getBoolean", "m_128471_"}, new Class<?>[] {String.class}, key);
        return value instanceof Boolean b && b;
    }

    /**
     * Builds properties with no occlusion, a dynamic shape, strength -1 and 3,600,000, and a
     * constant light level of 6. Each step keeps the previous builder if its call returns null,
     * and any failure is rethrown as a RuntimeException.
     */
    public static BlockBehaviour.Properties phaseBlockProperties() {
        try {
            Class<?> properties = Class.forName("net.minecraft.world.level.block.state.BlockBehaviour$Properties");
            // invoke on a Class target makes this a static call to the factory.
            Object builder = invoke(properties, new String[] {"of", "m_284310_"}, new Class<?>[0]);
            if (builder == null) {
                // Fall back to any static no-arg factory returning Properties
                for (Method method : properties.getDeclaredMethods()) {
                    if (Modifier.isStatic(method.getModifiers()) && method.getParameterCount() == 0
                            && properties.isAssignableFrom(method.getReturnType())) {
                        method.setAccessible(true);
                        builder = method.invoke(null);
                        break;
                    }
                }
            }
            if (builder == null) throw new IllegalStateException("No BlockBehaviour.Properties factory");
            builder = chain(builder, new String[] {"noOcclusion", "m_60955_"});
            builder = chain(builder, new String[] {"dynamicShape", "m_60988_"});
            // The boxed Float arguments are matched against float.class and unboxed on the call.
            builder = invokeOrSame(builder, new String[] {"strength", "m_60913_"}, new Class<?>[] {float.class, float.class}, -1F, 3_600_000F);
            // The function ignores the state and gives 6 for every state.
            builder = invokeOrSame(builder, new String[] {"lightLevel", "m_60953_"}, new Class<?>[] {ToIntFunction.class}, (ToIntFunction<Object>) state -> 6);
            return (BlockBehaviour.Properties) builder;
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builder methods return a builder, so null means the lookup failed and the unchanged builder
     * is carried forward.
     */
    private static Object chain(Object builder, String[] names) {
        Object next = invoke(builder, names, new Class<?>[0]);
        return next == null ? builder : next;
    }

    private static Object invokeOrSame(Object builder, String[] names, Class<?>[] types, Object... args) {
        Object next = invoke(builder, names, types, args);
        return next == null ? builder : next;
    }

    public static boolean teleport(Object entity, double x, double y, double z) {
        // teleportTo and setPos return nothing, so result is usually null even on success, and
        // success is then judged by getX. For example, a request for x 10.0 with getX 10.15
        // differs by 0.15, which is under 0.2, so it passes. If getX is missing, number returns
        // NaN, the comparison is false, and the method reports failure.
        Object result = invoke(entity, new String[] {"teleportTo", "setPos", "m_6021_", "m_6034_"}, new Class<?>[] {double.class, double.class, double.class}, x, y, z);
        return result != null || Math.abs(number(entity, Double.NaN, "getX", "m_20185_") - x) < 0.2D;
    }

    public static boolean noCollision(Object level, Object entity, Object aabb) {
        // If ClassFor.aabb cannot load the AABB class it returns Object.class, the lookup finds no
        // match, and the result is false.
        Object value = invoke(level, new String[] {"noCollision", "m_45756_"}, new Class<?>[] {Entity.class, ClassFor.aabb()}, entity, aabb);
        return value instanceof Boolean b && b;
    }

    public static void inventoryChanged(Object player) {
        // If getInventory fails, the outer noArg receives null and returns at once, so nothing is
        // marked.
        try { noArg(noArg(player, "getInventory", "m_150109_"), "setChanged", "m_6596_"); }
        catch (Throwable ignored) { }
    }

    public static void resetFallDistance(Object entity) {
        StarterWeaponFixes.resetFall(entity);
    }

    /**
     * Looks up the electric_spark particle type in the Forge particle registry and sends one
     * particle with offsets of 0.025 and speed 0. Any failure, including a level without
     * sendParticles, does nothing.
     */
    public static void spawnElectric(Object level, double x, double y, double z) {
        try {
            Class<?> forgeRegistries = Class.forName("net.minecraftforge.registries.ForgeRegistries");
            Object registry = forgeRegistries.getField("PARTICLE_TYPES").get(null);
            Class<?> idClass = Class.forName("net.minecraft.resources.ResourceLocation");
            Object id;
            // Tries the two-string ResourceLocation constructor first and falls back to the single
            // "namespace:path" string form.
            try { id = idClass.getConstructor(String.class, String.class).newInstance("minecraft", "electric_spark"); }
            catch (Throwable ignored) { id = idClass.getConstructor(String.class).newInstance("minecraft:electric_spark"); }
            Object type = invoke(registry, new String[] {"getValue"}, new Class<?>[] {idClass}, id);
            // If the registry has no entry for the id, the method stops without sending anything.
            if (type == null) return;
            Class<?> particleOptions = Class.forName("net.minecraft.core.particles.ParticleOptions");
            invoke(level, new String[] {"sendParticles", "m_8767_"},
                    new Class<?>[] {particleOptions, double.class, double.class, double.class, int.class, double.class, double.class, double.class, double.class},
                    type, x, y, z, 1, 0.025D, 0.025D, 0.025D, 0D);
        } catch (Throwable ignored) { }
    }

    public static final class ClassFor {
        private static Class<?> AABB;
        public static Class<?> aabb() {
            // The loaded class is cached after the first success. A failed load returns
            // Object.class, caches nothing, and is tried again on the next call.
            try { return AABB != null ? AABB : (AABB = Class.forName("net.minecraft.world.phys.AABB")); }
            catch (Throwable e) { return Object.class; }
        }
    }
}
