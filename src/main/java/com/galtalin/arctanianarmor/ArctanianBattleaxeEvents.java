/*
 * Handles battleaxe events on the Forge bus and holds server-side helpers for the slam. Each
 * player tick is first passed to BattleaxeThrowHooks. Then, for a server-side player, a pending
 * cooldown kept in two UUID-keyed maps (start time and stack) becomes a vanilla item cooldown once
 * its start time has passed, and both entries are cleared. Logouts also go to BattleaxeThrowHooks.
 * The private helpers reach game methods and fields by reflection, trying several names in order
 * and returning quietly on failure. They launch a player backward from their view, write a slam
 * token into the stack tag, play an impact sound and start the client animation.
 */
package com.galtalin.arctanianarmor;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "arctanias_vault", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ArctanianBattleaxeEvents
{
    /**
     * writeSlamToken stores the slam start time in milliseconds under this key in the stack's tag.
     */
    public static final String SLAM_TOKEN_TAG = "ArctanianBattleaxeSlamToken";

    private static final ConcurrentMap<UUID, Long> KNOCKBACK_IMMUNE_UNTIL_MS = new ConcurrentHashMap<>();
    private static final ConcurrentMap<UUID, Long> COOLDOWN_UNTIL_MS = new ConcurrentHashMap<>();

    /**
     * Paired with DELAYED_COOLDOWN_STACK by player UUID. A start time in epoch milliseconds here
     * and a stack there together make one pending cooldown, which onPlayerTick consumes.
     * Concurrent maps allow access from more than one thread.
     */
    private static final ConcurrentMap<UUID, Long> DELAYED_COOLDOWN_START_MS = new ConcurrentHashMap<>();
    private static final ConcurrentMap<UUID, ItemStack> DELAYED_COOLDOWN_STACK = new ConcurrentHashMap<>();
    private static final long LAUNCH_COOLDOWN_DELAY_MS = 0L;
    private static final long VANILLA_COOLDOWN_AFTER_DELAY_MS = 15_000L;
    private static final int VANILLA_COOLDOWN_TICKS = (int) (VANILLA_COOLDOWN_AFTER_DELAY_MS / 50L); // 300 ticks = 15 sec

    private static final double LAUNCH_STRENGTH = 2.35D;
    private static final double MIN_UPWARD_LAUNCH = 0.08D;

    private ArctanianBattleaxeEvents()
    {
    }

    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event)
    {
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event)
    {
        // Comes before the client-side check, so the throw hooks see ticks from both sides.
        BattleaxeThrowHooks.onPlayerTick(event);

        // The player is read from the event's field named player, found by walking the event's
        // class hierarchy.
        Object player = fieldValue(event, "player");
        if (player == null || RuntimeHooks.isClientSide(player)) return;

        UUID uuid = RuntimeHooks.uuid(player);
        if (uuid == null) return;

        // Apply a pending vanilla item cooldown once its start time has passed.
        Long startAt = DELAYED_COOLDOWN_START_MS.get(uuid);
        if (startAt == null) return;

        long now = System.currentTimeMillis();
        // A start time still in the future is left in place and checked again on a later tick.
        if (startAt > now) return;

        // The stack is taken out first. The two-argument remove then clears the start time only if
        // it still equals startAt, so a newer start written in between survives.
        ItemStack originalStack = DELAYED_COOLDOWN_STACK.remove(uuid);
        DELAYED_COOLDOWN_START_MS.remove(uuid, startAt);
        // When no stack was stored, the start entry is still cleared but no cooldown is added.
        if (originalStack != null)
        {
            addVanillaCooldown(player, originalStack, VANILLA_COOLDOWN_TICKS);
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event)
    {
        BattleaxeThrowHooks.onPlayerLoggedOut(event);
    }

    @SubscribeEvent
    public static void onLivingKnockBack(LivingKnockBackEvent event)
    {
    }

    /**
     * Normalises the look vector, reverses it and scales it to length 2.35, with the vertical part
     * floored at 0.08. Looking straight down, (0, -1, 0), gives (0, 2.35, 0). Looking along +x,
     * (1, 0, 0), gives (-2.35, 0.08, 0). Looking straight up gives dy -2.35, which is raised to
     * 0.08.
     */
    private static void launchBackFromLook(Object player)
    {
        try
        {
            Object look = invokeNoArg(player, "getLookAngle", "m_20154_");
            if (look == null) return;
            double lx = vecValue(look, "x", "f_82479_", 0);
            double ly = vecValue(look, "y", "f_82480_", 1);
            double lz = vecValue(look, "z", "f_82481_", 2);
            double len = Math.sqrt(lx * lx + ly * ly + lz * lz);
            // A zero-length look vector would make the division undefined, so the launch is
            // skipped.
            if (len < 1.0E-6D) return;
            double dx = -lx / len * LAUNCH_STRENGTH;
            double dy = -ly / len * LAUNCH_STRENGTH;
            double dz = -lz / len * LAUNCH_STRENGTH;
            if (dy < MIN_UPWARD_LAUNCH) dy = MIN_UPWARD_LAUNCH;
            setDeltaMovement(player, dx, dy, dz);
            markVelocityChanged(player);
        }
        catch (Throwable ignored)
        {
        }
    }

    /**
     * First tries the overload taking three doubles under each name. Only if neither call succeeds
     * does it build a Vec3 and try the single-argument overload. A failing invoke also moves on to
     * the next name.
     */
    private static void setDeltaMovement(Object player, double x, double y, double z) throws Exception
    {
        for (String name : new String[]{"setDeltaMovement", "m_20334_"})
        {
            try
            {
                Method m = player.getClass().getMethod(name, double.class, double.class, double.class);
                m.setAccessible(true);
                m.invoke(player, x, y, z);
                return;
            }
            catch (Throwable ignored)
            {
            }
        }

        // Without a Vec3 there is no second form to try, so the movement is left unchanged.
        Object vec = newVec3(x, y, z);
        if (vec == null) return;
        for (String name : new String[]{"setDeltaMovement", "m_20256_"})
        {
            try
            {
                Method m = player.getClass().getMethod(name, vec.getClass());
                m.setAccessible(true);
                m.invoke(player, vec);
                return;
            }
            catch (Throwable ignored)
            {
            }
        }
    }

    private static Object newVec3(double x, double y, double z)
    {
        try
        {
            Class<?> vec3 = Class.forName("net.minecraft.world.phys.Vec3");
            return vec3.getConstructor(double.class, double.class, double.class).newInstance(x, y, z);
        }
        catch (Throwable ignored)
        {
            return null;
        }
    }

    private static void markVelocityChanged(Object player)
    {
        // Each call sets the first matching boolean field it finds, so only one name per flag is
        // written.
        setBooleanField(player, true, "hasImpulse", "f_19812_");
        setBooleanField(player, true, "hurtMarked", "f_19864_", "velocityChanged");
    }

    /**
     * Walks from the runtime class upward and tries every name in each class. A field of the right
     * name but not boolean type is skipped, and the loop stops after the first write.
     */
    private static void setBooleanField(Object target, boolean value, String... fieldNames)
    {
        if (target == null) return;
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass())
        {
            for (String name : fieldNames)
            {
                try
                {
                    Field f = c.getDeclaredField(name);
                    if (f.getType() != boolean.class) continue;
                    f.setAccessible(true);
                    f.setBoolean(target, value);
                    return;
                }
                catch (Throwable ignored)
                {
                }
            }
        }
    }

    private static void startClientSlam(long startedAtMs)
    {
        try
        {
            // The client class is loaded by name instead of referenced directly, and any failure
            // to load or call it is swallowed.
            Class<?> c = Class.forName("com.galtalin.arctanias_vault.ArctanianBattleaxeClient");
            Method m = c.getMethod("startSlam", long.class);
            m.invoke(null, startedAtMs);
        }
        catch (Throwable ignored)
        {
        }
    }


    private static boolean isBattleaxeStack(ItemStack stack)
    {
        if (stack == null) return false;
        try
        {
            Object item = invokeNoArg(stack, "getItem", "m_41720_");
            return item == ArctanianBattleaxeRegistration.ARCTANIAN_BATTLEAXE.get();
        }
        catch (Throwable ignored)
        {
            return false;
        }
    }

    /**
     * Resolves the item and the player's cooldown object, then scans public methods for a
     * two-parameter one under each name. 300 ticks at 50 ms per tick is 15 seconds.
     */
    private static void addVanillaCooldown(Object player, ItemStack stack, int ticks)
    {
        try
        {
            Object item = invokeNoArg(stack, "getItem", "m_41720_");
            Object cooldowns = invokeNoArg(player, "getCooldowns", "m_36335_");
            if (item == null || cooldowns == null) return;

            // Look up ItemCooldowns.addCooldown(item, ticks) by name and parameter shape.
            for (String name : new String[]{"addCooldown", "m_41524_"})
            {
                try
                {
                    for (Method m : cooldowns.getClass().getMethods())
                    {
                        // A match needs an int second parameter and a first parameter that accepts
                        // the item; the first match is invoked and ends the search.
                        if (!m.getName().equals(name) || m.getParameterCount() != 2) continue;
                        Class<?>[] p = m.getParameterTypes();
                        if (p[1] != int.class) continue;
                        if (!p[0].isInstance(item)) continue;
                        m.setAccessible(true);
                        m.invoke(cooldowns, item, ticks);
                        return;
                    }
                }
                catch (Throwable ignored)
                {
                }
            }
        }
        catch (Throwable ignored)
        {
        }
    }

    private static void writeSlamToken(ItemStack stack, long startedAtMs)
    {
        if (stack == null) return;
        try
        {
            // Gets the stack's tag, creating it when absent, so the token can be written to a
            // stack that had no tag.
            Object tag = invokeNoArg(stack, "getOrCreateTag", "m_41784_");
            if (tag == null) return;
            invokeTagPutLong(tag, SLAM_TOKEN_TAG, startedAtMs);
        }
        catch (Throwable ignored)
        {
        }
    }

    private static void invokeTagPutLong(Object tag, String key, long value)
    {
        // Each name must be a public method taking a String and a long; the first successful call
        // ends the loop.
        for (String name : new String[]{"putLong", "m_128356_"})
        {
            try
            {
                Method method = tag.getClass().getMethod(name, String.class, long.class);
                method.setAccessible(true);
                method.invoke(tag, key, value);
                return;
            }
            catch (Throwable ignored)
            {
            }
        }
    }

    /**
     * Plays the anvil landing sound at the player's position with the PLAYERS source, volume 1.0
     * and pitch 0.65. A coordinate that cannot be read becomes 0 through number().
     */
    private static void playMetalImpactDirect(Object player)
    {
        try
        {
            Object level = invokeNoArg(player, "level", "m_9236_");
            if (level == null) return;

            Object soundEvent = runtimeRegistryValue("SOUND_EVENT", "f_256982_", "minecraft:block.anvil.land");
            Object source = enumConstant("net.minecraft.sounds.SoundSource", "PLAYERS");
            if (soundEvent == null || source == null) return;

            double x = number(invokeNoArg(player, "getX", "m_20185_"));
            double y = number(invokeNoArg(player, "getY", "m_20186_"));
            double z = number(invokeNoArg(player, "getZ", "m_20189_"));
            invokeLevelPlaySound(level, x, y, z, soundEvent, source, 1.0F, 0.65F);
        }
        catch (Throwable ignored)
        {
        }
    }

    private static Object runtimeRegistryValue(String registryName, String registryField, String id)
    {
        try
        {
            // Found with getDeclaredMethod and made accessible, so the call works whether or not
            // registryValue is public. Any failure gives null.
            Method m = RuntimeHooks.class.getDeclaredMethod("registryValue", String.class, String.class, String.class);
            m.setAccessible(true);
            return m.invoke(null, registryName, registryField, id);
        }
        catch (Throwable ignored)
        {
            return null;
        }
    }

    private static void invokeLevelPlaySound(Object level, double x, double y, double z, Object soundEvent, Object source, float volume, float pitch)
    {
        for (String name : new String[]{"playSound", "m_5594_"})
        {
            try
            {
                for (Method m : level.getClass().getMethods())
                {
                    // Only eight-parameter overloads qualify. Positions 1 to 3 must be double, 4
                    // must accept the sound event and 5 the source. Positions 0, 6 and 7 are not
                    // checked.
                    if (!m.getName().equals(name) || m.getParameterCount() != 8) continue;
                    Class<?>[] p = m.getParameterTypes();
                    if (p[1] != double.class || p[2] != double.class || p[3] != double.class) continue;
                    if (!p[4].isInstance(soundEvent) || !p[5].isInstance(source)) continue;
                    m.setAccessible(true);
                    // The first argument is passed as null. The float volume and pitch are boxed
                    // and unboxed by invoke.
                    m.invoke(level, null, x, y, z, soundEvent, source, volume, pitch);
                    return;
                }
            }
            catch (Throwable ignored)
            {
            }
        }
    }

    private static Object enumConstant(String className, String constantName)
    {
        try
        {
            // getEnumConstants returns null for a class that is not an enum, which ends the lookup
            // with null.
            Object[] constants = Class.forName(className).getEnumConstants();
            if (constants == null) return null;
            for (Object constant : constants)
            {
                if (constant instanceof Enum<?>)
                {
                    if (((Enum<?>) constant).name().equals(constantName)) return constant;
                }
            }
        }
        catch (Throwable ignored)
        {
        }
        return null;
    }

    private static double number(Object value)
    {
        // null or any non-Number gives 0.0, which is why unreadable coordinates collapse to 0.
        return value instanceof Number ? ((Number) value).doubleValue() : 0.0D;
    }

    private static Object fieldValue(Object owner, String name)
    {
        if (owner == null) return null;
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass())
        {
            try
            {
                // Returns the first declared field of this name from the runtime class upward.
                // Null means it was absent, unreadable or really null.
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            }
            catch (Throwable ignored)
            {
            }
        }
        return null;
    }

    /**
     * The first pass tries public methods, including inherited ones, for each name. The second
     * pass tries declared, including non-public, methods from the runtime class upward, name by
     * name. A null result cannot be told apart from a method that returned null.
     */
    private static Object invokeNoArg(Object target, String... names)
    {
        if (target == null) return null;
        Class<?> base = target.getClass();
        for (String name : names)
        {
            try
            {
                Method m = base.getMethod(name);
                m.setAccessible(true);
                return m.invoke(target);
            }
            catch (Throwable ignored)
            {
            }
        }
        for (String name : names)
        {
            for (Class<?> c = base; c != null; c = c.getSuperclass())
            {
                try
                {
                    Method m = c.getDeclaredMethod(name);
                    m.setAccessible(true);
                    return m.invoke(target);
                }
                catch (Throwable ignored)
                {
                }
            }
        }
        return null;
    }

    private static double vecValue(Object vec, String yarnField, String officialField, int index)
    {
        // Fields of either name are tried first, and fieldOrMethod also tries methods of those
        // names. Then accessor methods are chosen by index (0 for x, 1 for y, anything else for
        // z). Nothing numeric gives 0.0.
        Object byField = fieldOrMethod(vec, yarnField, officialField);
        if (byField instanceof Number) return ((Number) byField).doubleValue();
        Object method = invokeNoArg(vec, index == 0 ? new String[]{"x", "getX", "m_7096_"} : index == 1 ? new String[]{"y", "getY", "m_7098_"} : new String[]{"z", "getZ", "m_7094_"});
        return method instanceof Number ? ((Number) method).doubleValue() : 0.0D;
    }

    private static Object fieldOrMethod(Object target, String... names)
    {
        if (target == null) return null;
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass())
        {
            for (String name : names)
            {
                try
                {
                    // Every name is tried as a field in each class before moving to the
                    // superclass; only if no field is found does it call methods of the same
                    // names.
                    Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    return f.get(target);
                }
                catch (Throwable ignored)
                {
                }
            }
        }
        return invokeNoArg(target, names);
    }
}
