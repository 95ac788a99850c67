/*
 * Client-only setup that attaches the float model property nixy_striker_sparkle_frame to the
 * striker item. Every vanilla type is reached through reflection, trying each listed name in turn.
 * Registration runs once during client setup, and a dynamic Proxy of the property function
 * interface routes its calls to handlePropertyCall. The property yields 1 to 4, changing every 135
 * ms, when the stack is the striker and its holder carries a striker in either hand, and 0
 * otherwise. The item is looked up lazily and cached, and every failure is swallowed.
 */
package com.galtalin.arctanianarmor;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
* Registers a client item property that drives Nixy's sparkle frame.
*/
@Mod.EventBusSubscriber(modid = "arctanias_vault", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class NixyStrikerModelProperties {
    /**
     * Set before any lookup. An attempt that returns early or throws is therefore never repeated.
     */
    private static boolean registered;
    /**
     * Null until a lookup succeeds. Failed lookups are retried on each call.
     */
    private static Object strikerItem;

    private NixyStrikerModelProperties() {
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        Runnable register = NixyStrikerModelProperties::registerSparkleProperty;
        // Scheduling goes through enqueueWork. If that call itself throws, registration runs
        // immediately on the current thread.
        try {
            event.enqueueWork(register);
        } catch (Throwable ignored) {
            register.run();
        }
    }

    private static void registerSparkleProperty() {
        if (registered) {
            return;
        }
        registered = true;
        try {
            Object item = strikerItem();
            if (item == null) {
                return;
            }

            Class<?> propertiesClass = Class.forName("net.minecraft.client.renderer.item.ItemProperties");
            Class<?> resourceLocationClass = Class.forName("net.minecraft.resources.ResourceLocation");
            Class<?> propertyFunctionClass = Class.forName("net.minecraft.client.renderer.item.ItemPropertyFunction");
            try {
                // The clamped variant extends the plain interface; its calls still reach the handler unclamped.
                propertyFunctionClass = Class.forName("net.minecraft.client.renderer.item.ClampedItemPropertyFunction");
            } catch (ClassNotFoundException ignored) {
            }
            // May be null if every construction strategy fails. The isInstance check in
            // acceptsRegister then rejects it, and nothing is registered.
            Object key = newResourceLocation(resourceLocationClass, "arctanias_vault", "nixy_striker_sparkle_frame");
            InvocationHandler handler = NixyStrikerModelProperties::handlePropertyCall;
            Object property = Proxy.newProxyInstance(
                    propertyFunctionClass.getClassLoader(),
                    new Class<?>[]{propertyFunctionClass},
                    handler);

            // setAccessible allows a non-public match to be invoked. The method is called
            // statically with item, key and property.
            Method register = findRegisterMethod(propertiesClass, item, key, property);
            if (register != null) {
                register.setAccessible(true);
                register.invoke(null, item, key, property);
            }
        } catch (Throwable ignored) {
            // Registration is best-effort.
        }
    }

    /**
     * Any float-returning interface method computes the frame, whatever its name. The three Object
     * methods get proxy-appropriate answers, with equals as identity. Anything else returns null.
     */
    private static Object handlePropertyCall(Object proxy, Method method, Object[] args) {
        Class<?> returnType = method.getReturnType();
        if (returnType == float.class || returnType == Float.class) {
            return computeSparkleFrame(args);
        }

        String name = method.getName();
        if ("toString".equals(name)) {
            return "NixyStrikerSparkleFrameProperty";
        }
        if ("hashCode".equals(name)) {
            return System.identityHashCode(proxy);
        }
        if ("equals".equals(name)) {
            return proxy == (args == null ? null : args[0]);
        }
        return null;
    }

    private static float computeSparkleFrame(Object[] args) {
        try {
            // Reads the first argument as the stack and the third as the holder. Fewer arguments,
            // a non-striker stack or a null holder give 0.
            Object stack = args != null && args.length > 0 ? args[0] : null;
            Object holder = args != null && args.length > 2 ? args[2] : null;
            if (!isStrikerStack(stack) || holder == null) {
                return 0.0F;
            }

            if (!isHeldStack(stack, holder)) {
                return 0.0F;
            }

            // Based on the wall clock, so every held striker shows the same frame. For example,
            // now = 1000 gives 1000 / 135 = 7, 7 & 3 = 3, and frame 4.
            long now = System.currentTimeMillis();
            return 1.0F + (float) ((now / 135L) & 3L); // 1..4
        } catch (Throwable ignored) {
            return 0.0F;
        }
    }

    /**
     * Identity match against either hand, or any striker in either hand, counts as held.
     */
    private static boolean isHeldStack(Object stack, Object holder) {
        Object main = invokeNoArg(holder, "getMainHandItem", "m_21205_");
        Object off = invokeNoArg(holder, "getOffhandItem", "m_21206_");
        return main == stack || off == stack || isStrikerStack(main) || isStrikerStack(off);
    }

    private static boolean isStrikerStack(Object stack) {
        if (stack == null) {
            return false;
        }
        try {
            // Compared by identity with the cached item.
            Object item = invokeNoArg(stack, "getItem", "m_41720_");
            return item == strikerItem();
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Reads the static NIXY_STRIKER supplier on ArctanianBattleaxeRegistration and calls its get.
     * The result is cached only when no exception occurs.
     */
    private static Object strikerItem() {
        if (strikerItem != null) {
            return strikerItem;
        }
        try {
            Class<?> registryClass = Class.forName("com.galtalin.arctanianarmor.ArctanianBattleaxeRegistration");
            Object supplier = registryClass.getField("NIXY_STRIKER").get(null);
            strikerItem = invokeNoArg(supplier, "get");
            return strikerItem;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Tries the name register first, then m_174570_. If neither matches, it falls back to any
     * declared method that acceptsRegister approves. It returns null when nothing fits.
     */
    private static Method findRegisterMethod(Class<?> propertiesClass, Object item, Object key, Object property) {
        for (String wanted : new String[]{"register", "m_174570_"}) {
            for (Method method : propertiesClass.getDeclaredMethods()) {
                if (!wanted.equals(method.getName())) {
                    continue;
                }
                if (acceptsRegister(method, item, key, property)) {
                    return method;
                }
            }
        }
        for (Method method : propertiesClass.getDeclaredMethods()) {
            if (acceptsRegister(method, item, key, property)) {
                return method;
            }
        }
        return null;
    }

    private static boolean acceptsRegister(Method method, Object item, Object key, Object property) {
        // Only static methods with exactly three parameters qualify. Each parameter type must
        // accept the actual item, key and property objects.
        if (!Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 3) {
            return false;
        }
        Class<?>[] params = method.getParameterTypes();
        return params[0].isInstance(item) && params[1].isInstance(key) && params[2].isInstance(property);
    }

    /**
     * Tries four ways of building the location in order: two constructors, then two static
     * factories. The first success wins, and null is returned if all four fail.
     */
    private static Object newResourceLocation(Class<?> locationClass, String namespace, String path) {
        try {
            return locationClass.getConstructor(String.class, String.class).newInstance(namespace, path);
        } catch (Throwable ignored) {
        }
        try {
            return locationClass.getConstructor(String.class).newInstance(namespace + ":" + path);
        } catch (Throwable ignored) {
        }
        try {
            Method method = locationClass.getMethod("fromNamespaceAndPath", String.class, String.class);
            return method.invoke(null, namespace, path);
        } catch (Throwable ignored) {
        }
        try {
            Method method = locationClass.getMethod("tryParse", String.class);
            return method.invoke(null, namespace + ":" + path);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Walks from the runtime class up through its superclasses. At each level it tries every name
     * as a declared method, so non-public methods are found too. The first call that completes
     * wins. A method that throws, and one that returns null, both look like a miss to the caller.
     */
    private static Object invokeNoArg(Object target, String... names) {
        if (target == null) {
            return null;
        }
        Class<?> type = target.getClass();
        while (type != null) {
            for (String name : names) {
                try {
                    Method method = type.getDeclaredMethod(name);
                    method.setAccessible(true);
                    return method.invoke(target);
                } catch (Throwable ignored) {
                }
            }
            type = type.getSuperclass();
        }
        return null;
    }
}
