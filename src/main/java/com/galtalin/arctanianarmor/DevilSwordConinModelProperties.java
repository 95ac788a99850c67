/*
 * Registers, once during client setup, a float model property for the item read from
 * ArctanianBattleaxeRegistration.DEVIL_SWORD_CONIN, using reflection for every game type so it
 * binds under either set of method names. onClientSetup queues registerFlameProperty, which builds
 * the property id and a dynamic proxy of the property-function interface, then finds a static
 * three-argument register method on ItemProperties and calls it. Each time the game evaluates the
 * property, the proxy calls computeFlameFrame, which returns 1 to 4 while a held stack carries a
 * recent DevilSwordConinBladeFlame timestamp and 0 otherwise. The item is looked up lazily and
 * cached in a static field that all these methods share.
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
public final class DevilSwordConinModelProperties {

    /**
     * Set before the first registration attempt, so a failed attempt is not retried on a later
     * call.
     */
    private static boolean registered;
    /**
     * Cached item instance; it stays null until a lookup succeeds, so failed lookups are retried
     * on the next call.
     */
    private static Object coninItem;

    private DevilSwordConinModelProperties() {
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        Runnable register = DevilSwordConinModelProperties::registerFlameProperty;
        // Runs the registration on the work queue; if enqueueWork itself throws, it runs directly
        // on the current thread instead.
        try {
            event.enqueueWork(register);
        } catch (Throwable ignored) {
            register.run();
        }
    }

    private static void registerFlameProperty() {
        if (registered) {
            return;
        }
        registered = true;
        try {
            Object item = coninItem();
            // Without the item there is nothing to attach the property to, and because registered
            // is already true this call does not repeat.
            if (item == null) {
                return;
            }
            Class<?> properties = Class.forName("net.minecraft.client.renderer.item.ItemProperties");
            Class<?> resourceLocation = Class.forName("net.minecraft.resources.ResourceLocation");
            Class<?> propertyFunction = Class.forName("net.minecraft.client.renderer.item.ItemPropertyFunction");
            // The clamped function interface is preferred when that class exists; otherwise the
            // plain ItemPropertyFunction found above is kept.
            try {
                propertyFunction = Class.forName("net.minecraft.client.renderer.item.ClampedItemPropertyFunction");
            } catch (ClassNotFoundException ignored) {
            }
            Object id = newResourceLocation(resourceLocation, "arctanias_vault", "devil_sword_conin_lavax_frame");
            InvocationHandler handler = (proxy, method, args) -> handlePropertyCall(proxy, method, args);
            // The proxy implements only the chosen interface, so its abstract method, whatever its
            // name, is routed to handlePropertyCall.
            Object lambda = Proxy.newProxyInstance(propertyFunction.getClassLoader(), new Class<?>[]{propertyFunction}, handler);
            // The register method is matched by argument types rather than a fixed signature; if
            // none fits, nothing is registered and no error is shown.
            Method register = findRegisterMethod(properties, item, id, lambda);
            if (register != null) {
                register.setAccessible(true);
                register.invoke(null, item, id, lambda);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Any call with a float return type counts as a property evaluation; toString, hashCode and
     * equals are answered here to give the proxy identity-based equality, and every other call
     * returns null.
     */
    private static Object handlePropertyCall(Object proxy, Method method, Object[] args) {
        Class<?> returnType = method.getReturnType();
        if (returnType == float.class || returnType == Float.class) {
            return computeFlameFrame(args);
        }
        String name = method.getName();
        if ("toString".equals(name)) {
            return "DevilSwordConinFlameFrameProperty";
        }
        if ("hashCode".equals(name)) {
            return System.identityHashCode(proxy);
        }
        if ("equals".equals(name)) {
            return proxy == ((args == null) ? null : args[0]);
        }
        return null;
    }

    /**
     * Expects the stack as the first argument and the entity as the third. Returns 0 unless the
     * stack is the item, the entity holds it, and the tag timestamp is from 0 to 6600 ms old;
     * inside that window the frame advances every 95 ms, e.g. 400 ms gives 400 / 95 = 4, 4 & 3 =
     * 0, frame 1, while 300 ms gives 3, frame 4.
     */
    private static float computeFlameFrame(Object[] args) {
        try {
            Object stack = (args != null && args.length > 0) ? args[0] : null;
            Object entity = (args != null && args.length > 2) ? args[2] : null;
            if (!isConinStack(stack)) {
                return 0f;
            }
            Object tag = invokeNoArg(stack, "getTag", "m_41783_");
            if (entity == null || !isHeldStack(stack, entity)) {
                return 0f;
            }
            long start = tagGetLong(tag, "DevilSwordConinBladeFlame");
            if (start <= 0L) {
                return 0f;
            }
            long elapsed = System.currentTimeMillis() - start;
            if (elapsed < 0L || elapsed > 6_600L) {
                return 0f;
            }
            // 下部モデルのフレームは 1-4 を使う。0 は通常形状のまま。
            return 1f + (float) ((elapsed / 95L) & 3L);
        } catch (Throwable ignored) {
            return 0f;
        }
    }

    /**
     * Tries each name in turn as a public method taking one String; a null tag, a non-Number
     * result or failure of every name gives 0.
     */
    private static long tagGetLong(Object tag, String key) {
        if (tag == null) {
            return 0L;
        }
        for (String name : new String[]{"getLong", "m_128454_"}) {
            try {
                Method method = tag.getClass().getMethod(name, String.class);
                method.setAccessible(true);
                Object value = method.invoke(tag, key);
                return value instanceof Number number ? number.longValue() : 0L;
            } catch (Throwable ignored) {
            }
        }
        return 0L;
    }

    /**
     * True when either hand holds this exact stack, or when either hand holds any stack of the
     * item.
     */
    private static boolean isHeldStack(Object stack, Object entity) {
        Object main = invokeNoArg(entity, "getMainHandItem", "m_21205_");
        Object off = invokeNoArg(entity, "getOffhandItem", "m_21206_");
        return main == stack || off == stack || isConinStack(main) || isConinStack(off);
    }

    private static boolean isConinStack(Object stack) {
        if (stack == null) {
            return false;
        }
        try {
            Object item = invokeNoArg(stack, "getItem", "m_41720_");
            // Compared by identity against the cached item instance.
            return item == coninItem();
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static Object coninItem() {
        if (coninItem != null) {
            return coninItem;
        }
        try {
            // Reads the static DEVIL_SWORD_CONIN field by name and calls its get(); any failure
            // returns null without caching.
            Object registry = Class.forName("com.galtalin.arctanianarmor.ArctanianBattleaxeRegistration").getField("DEVIL_SWORD_CONIN").get(null);
            coninItem = invokeNoArg(registry, "get");
            return coninItem;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Prefers a method named register or m_174570_ whose parameters accept the three values; only
     * if none matches does it take the first declared static three-argument method that accepts
     * them, in the order getDeclaredMethods returns them.
     */
    private static Method findRegisterMethod(Class<?> properties, Object item, Object id, Object lambda) {
        for (String name : new String[]{"register", "m_174570_"}) {
            for (Method method : properties.getDeclaredMethods()) {
                if (name.equals(method.getName()) && acceptsRegister(method, item, id, lambda)) {
                    return method;
                }
            }
        }
        for (Method method : properties.getDeclaredMethods()) {
            if (acceptsRegister(method, item, id, lambda)) {
                return method;
            }
        }
        return null;
    }

    /**
     * Checks the runtime values against the parameter types, so a parameter declared as a
     * supertype or interface still matches.
     */
    private static boolean acceptsRegister(Method method, Object item, Object id, Object lambda) {
        if (!Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 3) {
            return false;
        }
        Class<?>[] p = method.getParameterTypes();
        return p[0].isInstance(item) && p[1].isInstance(id) && p[2].isInstance(lambda);
    }

    /**
     * Tries four ways to build the id in order: a two-String constructor, a one-String constructor
     * given namespace:path, the static fromNamespaceAndPath, then tryParse; the first that
     * succeeds wins, and null is returned if all fail.
     */
    private static Object newResourceLocation(Class<?> rl, String namespace, String path) {
        try {
            Constructor<?> ctor = rl.getConstructor(String.class, String.class);
            return ctor.newInstance(namespace, path);
        } catch (Throwable ignored) {
        }
        try {
            Constructor<?> ctor = rl.getConstructor(String.class);
            return ctor.newInstance(namespace + ":" + path);
        } catch (Throwable ignored) {
        }
        try {
            Method method = rl.getMethod("fromNamespaceAndPath", String.class, String.class);
            return method.invoke(null, namespace, path);
        } catch (Throwable ignored) {
        }
        try {
            Method method = rl.getMethod("tryParse", String.class);
            return method.invoke(null, namespace + ":" + path);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Walks from the runtime class up through each superclass, trying every given name as a
     * declared no-argument method, so private and inherited methods are found. The first call that
     * completes returns its result, even null, and an exception from one attempt moves on to the
     * next. Returns null for a null target or when nothing succeeds.
     */
    private static Object invokeNoArg(Object target, String... names) {
        if (target == null) {
            return null;
        }
        for (Class<?> cls = target.getClass(); cls != null; cls = cls.getSuperclass()) {
            for (String name : names) {
                try {
                    Method method = cls.getDeclaredMethod(name);
                    method.setAccessible(true);
                    return method.invoke(target);
                } catch (Throwable ignored) {
                }
            }
        }
        return null;
    }
}
