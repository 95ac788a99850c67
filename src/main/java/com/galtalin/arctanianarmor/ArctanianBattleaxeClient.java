/*
 * Animates the first-person battleaxe during a ground slam on the client. startSlam stores a start
 * time in the shared static slamStartMs. On each battleaxe hand render, onRenderHand measures the
 * time since that start, pulses the spike burst, turns the time into progress through slamProgress
 * and bends the pose stack by that amount. The window is 1820 ms: a 250 ms drop, a 1120 ms hold
 * and a 450 ms return. Every pose change goes through reflective lookups that try several names
 * and do nothing when none fits.
 */
package com.galtalin.arctanianarmor;

import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Method;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "arctanias_vault", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ArctanianBattleaxeClient
{
    private static final long DROP_MS = 250L;
    private static final long GROUND_HOLD_MS = 1120L;
    private static final long RETURN_MS = 450L;
    private static final long TOTAL_MS = DROP_MS + GROUND_HOLD_MS + RETURN_MS;

    /**
     * Starts far in the past, so elapsed exceeds TOTAL_MS and nothing animates until startSlam is
     * called.
     */
    private static long slamStartMs = -100000L;

    private ArctanianBattleaxeClient()
    {
    }

    public static void startSlam(long startedAtMs)
    {
        slamStartMs = startedAtMs;
    }

    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event)
    {
        if (!isBattleaxeStack(event.getItemStack())) return;

        long elapsed = System.currentTimeMillis() - slamStartMs;
        // A start time in the future, or a slam older than 1820 ms, returns here before the spike
        // pulse, so neither the pulse nor the pose change happens outside the window.
        if (elapsed < 0L || elapsed > TOTAL_MS) return;

        // Runs on every hand render inside the window and comes before the pose null check, so it
        // fires even when no pose is available.
        ArctanianBattleaxeSpikeBurst.pulseFromClientTimer();

        float t = slamProgress(elapsed);

        PoseStack pose = event.getPoseStack();
        if (pose == null) return;

        // Push the held axe down and forward, tilt it over and add a slight twist.
        applyTranslation(pose, 0.0D, -0.95D * t, -0.18D * t);
        applyXPose(pose, -104.25F * t);
        applyZPose(pose, 8.0F * t);
    }

    /**
     * Elapsed 125 gives 125/250 = 0.5, eased to 0.875. Elapsed 1595 gives (1595 - 1370)/450 = 0.5,
     * so 1 - 0.875 = 0.125. Elapsed 1820 gives 0.
     */
    private static float slamProgress(long elapsed)
    {
        if (elapsed <= DROP_MS) return easeOutCubic(elapsed / (float) DROP_MS);
        if (elapsed <= DROP_MS + GROUND_HOLD_MS) return 1.0F;
        long returningElapsed = elapsed - DROP_MS - GROUND_HOLD_MS;
        float returning = returningElapsed / (float) RETURN_MS;
        return 1.0F - easeOutCubic(returning);
    }

    /**
     * A null stack, or any failure in the reflective getItem call, counts as not a battleaxe;
     * otherwise the item is compared by identity with the registered one.
     */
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

    private static void applyXPose(Object pose, float degrees)
    {
        applyPose(pose, degrees, 'x');
    }

    private static void applyZPose(Object pose, float degrees)
    {
        applyPose(pose, degrees, 'z');
    }

    /**
     * If the quaternion cannot be built or no compatible method exists, the pose is left unchanged
     * and the error is swallowed.
     */
    private static void applyPose(Object pose, float degrees, char axis)
    {
        try
        {
            Object quaternion = newQuaternion(degrees, axis);
            if (quaternion == null) return;

            Method m = findOneArgMethodByParam(pose.getClass(), quaternion.getClass(), "mulPose", "m_252781_", "m_85845_");
            if (m == null) return;
            m.setAccessible(true);
            m.invoke(pose, quaternion);
        }
        catch (Throwable ignored)
        {
        }
    }

    private static void applyTranslation(Object pose, double x, double y, double z)
    {
        if (pose == null) return;

        for (String name : new String[]{"translate", "m_85837_"})
        {
            try
            {
                Method m = pose.getClass().getMethod(name, double.class, double.class, double.class);
                m.setAccessible(true);
                m.invoke(pose, x, y, z);
                return;
            }
            catch (Throwable ignored)
            {
            }
        }
    }

    /**
     * Sets a new JOML Quaternionf to a rotation about Z when axis is 'z' and about X otherwise,
     * after converting degrees to radians (-104.25 becomes about -1.82). Returns null on any
     * failure.
     */
    private static Object newQuaternion(float degrees, char axis)
    {
        try
        {
            Class<?> quaternionClass = Class.forName("org.joml.Quaternionf");
            Object quaternion = quaternionClass.getConstructor().newInstance();
            String methodName = axis == 'z' ? "rotationZ" : "rotationX";
            Method rotate = quaternionClass.getMethod(methodName, float.class);
            rotate.invoke(quaternion, (float) Math.toRadians(degrees));
            return quaternion;
        }
        catch (Throwable ignored)
        {
            return null;
        }
    }

    /**
     * For each class from owner upward, it first tries the listed names, then any one-argument
     * method of that same class whose parameter is compatible either way. As a result, a fallback
     * match in a subclass wins over a named match in a superclass.
     */
    private static Method findOneArgMethodByParam(Class<?> owner, Class<?> arg, String... names)
    {
        for (Class<?> c = owner; c != null; c = c.getSuperclass())
        {
            for (String name : names)
            {
                for (Method m : c.getDeclaredMethods())
                {
                    if (!m.getName().equals(name) || m.getParameterCount() != 1) continue;
                    Class<?> p = m.getParameterTypes()[0];
                    if (p.isAssignableFrom(arg) || arg.isAssignableFrom(p)) return m;
                }
            }
            // Fall back to any one-argument method taking a compatible type.
            for (Method m : c.getDeclaredMethods())
            {
                if (m.getParameterCount() != 1) continue;
                Class<?> p = m.getParameterTypes()[0];
                if (p.isAssignableFrom(arg) || arg.isAssignableFrom(p)) return m;
            }
        }
        return null;
    }

    /**
     * Searches declared, including non-public, methods from the runtime class upward. A null
     * result means no method was found, the call threw, or the method returned null.
     */
    private static Object invokeNoArg(Object target, String... names)
    {
        if (target == null) return null;
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass())
        {
            for (String name : names)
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

    /**
     * Clamps t to 0..1 first, so out-of-range input gives 0 or 1. For example, t = 0.5 gives 1 -
     * 0.125 = 0.875.
     */
    private static float easeOutCubic(float t)
    {
        if (t < 0.0F) t = 0.0F;
        else if (t > 1.0F) t = 1.0F;
        float inv = 1.0F - t;
        return 1.0F - inv * inv * inv;
    }
}
