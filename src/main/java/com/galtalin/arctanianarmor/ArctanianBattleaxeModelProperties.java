/*
 * Registers a model property named arctanias_vault:battleaxe_slam for the battleaxe on the client
 * only, reaching every client rendering type through reflection. Client setup queues
 * registerSlamProperty. It builds the property id, wraps computeSlamValue in a dynamic proxy of
 * the property function interface, and invokes whichever static three-argument register method
 * accepts the item, id and proxy. When the property is read, the stack's
 * ArctanianBattleaxeSlamToken tag entry is taken as a start time in milliseconds. The elapsed time
 * is then mapped to a value that rises to 1, holds, then falls back to 0. Failures yield 0 or skip
 * registration silently.
 */
package com.galtalin.arctanianarmor;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = "arctanias_vault", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ArctanianBattleaxeModelProperties {
    private static final long DROP_MS = 250L;
    private static final long GROUND_HOLD_MS = 1120L;
    private static final long RETURN_MS = 450L;
    /**
     * 250 + 1120 + 450 = 1820 ms; outside this window after the token time the property reads 0.
     */
    private static final long TOTAL_MS = DROP_MS + GROUND_HOLD_MS + RETURN_MS;

    /**
     * Set before the attempt, so a registration that throws is never retried.
     */
    private static boolean registered = false;

    private ArctanianBattleaxeModelProperties() {}

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        Runnable task = ArctanianBattleaxeModelProperties::registerSlamProperty;
        // enqueueWork defers the task to the main thread; if queuing throws, the task runs at once
        // on the current thread instead.
        try { event.enqueueWork(task); }
        catch (Throwable ignored) { task.run(); }
    }

    private static void registerSlamProperty() {
        if (registered) return;
        registered = true;
        try {
            Object item = ArctanianBattleaxeRegistration.ARCTANIAN_BATTLEAXE.get();
            Class<?> itemPropsClass = Class.forName("net.minecraft.client.renderer.item.ItemProperties");
            Class<?> resourceLocationClass = Class.forName("net.minecraft.resources.ResourceLocation");
            Class<?> functionClass = Class.forName("net.minecraft.client.renderer.item.ItemPropertyFunction");
            try {
                // The clamped interface is preferred when it exists; otherwise the base function
                // interface found above is kept.
                functionClass = Class.forName("net.minecraft.client.renderer.item.ClampedItemPropertyFunction");
            } catch (ClassNotFoundException ignored) {}

            Object id = newResourceLocation(resourceLocationClass, "arctanias_vault", "battleaxe_slam");
            // Any method returning float or Float is treated as the property call, with its first
            // argument taken as the stack; toString, hashCode and equals are answered by identity,
            // and other methods get null.
            InvocationHandler handler = (proxy, method, args) -> {
                Class<?> rt = method.getReturnType();
                if (rt == float.class || rt == Float.class) {
                    Object stack = args != null && args.length > 0 ? args[0] : null;
                    return computeSlamValue(stack);
                }
                String name = method.getName();
                if ("toString".equals(name)) return "ArctanianBattleaxeSlamProperty";
                if ("hashCode".equals(name)) return System.identityHashCode(proxy);
                if ("equals".equals(name)) return proxy == (args == null ? null : args[0]);
                return null;
            };
            Object property = Proxy.newProxyInstance(functionClass.getClassLoader(), new Class<?>[] { functionClass }, handler);

            // If the id could not be built it is null, so no method matches and nothing is
            // registered.
            Method register = findRegisterMethod(itemPropsClass, item, id, property);
            if (register != null) {
                register.setAccessible(true);
                // The receiver is null because only static methods pass acceptsRegister.
                register.invoke(null, item, id, property);
            }
        } catch (Throwable ignored) {
            // Reflection isolates the client property API across versions; the property is optional.
        }
    }

    /**
     * Methods named register or m_174570_ are checked first, in that order; failing both, the
     * first declared static method that fits is used, and getDeclaredMethods gives no guaranteed
     * order.
     */
    private static Method findRegisterMethod(Class<?> itemPropsClass, Object item, Object id, Object property) {
        for (String name : new String[] { "register", "m_174570_" }) {
            for (Method m : itemPropsClass.getDeclaredMethods()) {
                if (m.getName().equals(name) && acceptsRegister(m, item, id, property)) return m;
            }
        }
        for (Method m : itemPropsClass.getDeclaredMethods()) {
            if (acceptsRegister(m, item, id, property)) return m;
        }
        return null;
    }

    private static boolean acceptsRegister(Method m, Object item, Object id, Object property) {
        // Matching uses the runtime types of the actual arguments, and isInstance is false for
        // null, so a null argument matches nothing.
        if (!Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 3) return false;
        Class<?>[] p = m.getParameterTypes();
        return p[0].isInstance(item) && p[1].isInstance(id) && p[2].isInstance(property);
    }

    /**
     * Four ways of building the id are tried in turn: two constructors, then the two static
     * factories; null comes back only if all four fail.
     */
    private static Object newResourceLocation(Class<?> resourceLocationClass, String namespace, String path) {
        try {
            Constructor<?> c = resourceLocationClass.getConstructor(String.class, String.class);
            return c.newInstance(namespace, path);
        } catch (Throwable ignored) {}
        try {
            Constructor<?> c = resourceLocationClass.getConstructor(String.class);
            return c.newInstance(namespace + ":" + path);
        } catch (Throwable ignored) {}
        try {
            Method m = resourceLocationClass.getMethod("fromNamespaceAndPath", String.class, String.class);
            return m.invoke(null, namespace, path);
        } catch (Throwable ignored) {}
        try {
            Method m = resourceLocationClass.getMethod("tryParse", String.class);
            return m.invoke(null, namespace + ":" + path);
        } catch (Throwable ignored) {}
        return null;
    }

    private static float computeSlamValue(Object stack) {
        try {
            if (!isBattleaxeStack(stack)) return 0.0F;
            return tokenSlamValue(stack);
        } catch (Throwable ignored) {
            return 0.0F;
        }
    }

    /**
     * A missing tag, a token of 0 or less, or a start time in the future (negative elapsed) all
     * give 0.
     */
    private static float tokenSlamValue(Object stack) {
        try {
            Object tag = invokeNoArg(stack, "getTag", "m_41783_");
            if (tag == null) return 0.0F;
            long start = tagGetLong(tag, "ArctanianBattleaxeSlamToken");
            if (start <= 0L) return 0.0F;
            long elapsed = System.currentTimeMillis() - start;
            if (elapsed < 0L || elapsed > TOTAL_MS) return 0.0F;
            return slamDrop(elapsed);
        } catch (Throwable ignored) {
            return 0.0F;
        }
    }

    /**
     * For example, 125 ms gives t = 0.5 and 1 - 0.5³ = 0.875; 800 ms is in the hold and gives 1;
     * 1595 ms gives (1595 - 1370) / 450 = 0.5 and so 1 - 0.875 = 0.125.
     */
    private static float slamDrop(long elapsed) {
        if (elapsed <= DROP_MS) return easeOutCubic(elapsed / (float) DROP_MS);
        if (elapsed <= DROP_MS + GROUND_HOLD_MS) return 1.0F;
        return 1.0F - easeOutCubic((elapsed - DROP_MS - GROUND_HOLD_MS) / (float) RETURN_MS);
    }

    private static boolean isBattleaxeStack(Object stack) {
        if (stack == null) return false;
        try {
            Object item = invokeNoArg(stack, "getItem", "m_41720_");
            // Compares by identity with the registered item instance, so only that exact item gets
            // a non-zero value.
            return item == ArctanianBattleaxeRegistration.ARCTANIAN_BATTLEAXE.get();
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Each name is looked up as a public method; a non-number result, or both lookups failing,
     * gives 0, which tokenSlamValue treats as no slam.
     */
    private static long tagGetLong(Object tag, String key) {
        for (String name : new String[] { "getLong", "m_128454_" }) {
            try {
                Object out = tag.getClass().getMethod(name, String.class).invoke(tag, key);
                return out instanceof Number ? ((Number)out).longValue() : 0L;
            } catch (Throwable ignored) {}
        }
        return 0L;
    }

    /**
     * Walks up from the runtime class through each superclass, trying every name on each level;
     * any exception, including one thrown by the invoked method itself, just moves on to the next
     * name, and null means nothing succeeded.
     */
    private static Object invokeNoArg(Object target, String... names) {
        if (target == null) return null;
        Class<?> c = target.getClass();
        while (c != null) {
            for (String name : names) {
                try {
                    Method m = c.getDeclaredMethod(name);
                    m.setAccessible(true);
                    return m.invoke(target);
                } catch (Throwable ignored) {}
            }
            c = c.getSuperclass();
        }
        return null;
    }

    /**
     * t is clamped to 0..1 and mapped to 1 - (1 - t)³, which rises quickly and levels off: 0 maps
     * to 0, 1 maps to 1.
     */
    private static float easeOutCubic(float t) {
        if (t < 0.0F) t = 0.0F;
        if (t > 1.0F) t = 1.0F;
        float inv = 1.0F - t;
        return 1.0F - inv * inv * inv;
    }
}
