/*
 * All game types are looked up by name at run time. A dynamic proxy implements the
 * property-function interface and answers every call with a wall-clock ramp. The registration
 * method is chosen by whether its parameters accept the holder, the location and the proxy, not by
 * its name. The flag is set before the attempt, and every throwable is swallowed, so a failed or
 * unmatched lookup leaves the property silently unregistered with no retry.
 */
package com.galtalin.vault.client;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;

/**
 * Registers the arctanias_vault:tech_frame item property through reflection: a value that
 * ramps 0 to 1 and back to 0 over a 4s cycle.
 */
public final class ArctanianTechModelProperties {
    private static boolean registered;

    private ArctanianTechModelProperties() {
    }

    public static void register(Object itemPropertiesHolder) {
        if (registered || itemPropertiesHolder == null) return;
        registered = true;
        try {
            Class<?> itemPropertiesClass = Class.forName("net.minecraft.client.renderer.item.ItemProperties");
            Class<?> resourceLocationClass = Class.forName("net.minecraft.resources.ResourceLocation");
            Class<?> itemPropertyFunctionClass = Class.forName("net.minecraft.client.renderer.item.ItemPropertyFunction");
            try {
                // When the clamped sub-interface exists, the proxy implements it instead of the
                // base function interface.
                itemPropertyFunctionClass = Class.forName("net.minecraft.client.renderer.item.ClampedItemPropertyFunction");
            } catch (ClassNotFoundException ignored) {
            }
            Object location = resourceLocationClass.getConstructor(String.class, String.class).newInstance("arctanias_vault", "tech_frame");
            // Object's identity methods get real answers so the proxy behaves in hashed
            // collections; every other method, whatever its arguments, returns the time ramp.
            InvocationHandler handler = (proxy, method, args) -> {
                if (method.getDeclaringClass() == Object.class) {
                    if (method.getName().equals("toString")) return "ArctanianTechFrameProperty";
                    if (method.getName().equals("hashCode")) return System.identityHashCode(proxy);
                    if (method.getName().equals("equals")) return proxy == args[0];
                }
                // floorMod keeps phase in 0..3999 even for negative times; 1000 ms and 3000 ms
                // both give 0.5.
                long phase = Math.floorMod(System.currentTimeMillis(), 4_000L);
                return phase <= 2_000L ? phase / 2_000F : (4_000L - phase) / 2_000F;
            };
            Object property = Proxy.newProxyInstance(itemPropertyFunctionClass.getClassLoader(), new Class[]{itemPropertyFunctionClass}, handler);
            Method registerMethod = null;
            // The first static three-parameter method whose types accept all three arguments is
            // used; getDeclaredMethods gives no fixed order.
            for (Method method : itemPropertiesClass.getDeclaredMethods()) {
                if (!Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 3) continue;
                Class<?>[] params = method.getParameterTypes();
                if (!params[0].isInstance(itemPropertiesHolder)) continue;
                if (!params[1].isInstance(location)) continue;
                if (!params[2].isInstance(property)) continue;
                registerMethod = method;
                break;
            }
            if (registerMethod != null) {
                // Needed in case the matched method is not public.
                registerMethod.setAccessible(true);
                registerMethod.invoke(null, itemPropertiesHolder, location, property);
            }
        } catch (Throwable ignored) {
        }
    }
}
