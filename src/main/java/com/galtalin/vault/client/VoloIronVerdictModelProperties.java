/*
 * Registers the item property "volo_slam" for VOLOS_IRON_VERDICT during client setup, reaching
 * ItemProperties, the property function interface and ResourceLocation only through reflection.
 * onClientSetup hands registerProperty to the event's work queue when it can and otherwise runs it
 * at once. registerProperty builds a dynamic proxy whose float results come from computeSlamValue,
 * then finds and calls a matching static register method. Every failure along the way is
 * swallowed, leaving the property unregistered.
 */
package com.galtalin.vault.client;

import com.galtalin.vault.registry.ModItems;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = "arctanias_vault", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class VoloIronVerdictModelProperties {

    /**
     * Stops registerProperty from running its body more than once; volatile so a value set on one
     * thread is seen on another.
     */
    private static volatile boolean registered;

    private VoloIronVerdictModelProperties() {
    }

    @SubscribeEvent
    public static void onClientSetup(final FMLClientSetupEvent event) {
        try {
            // Looked up by name at run time; if the lookup or the call fails, the catch registers
            // on the current thread instead.
            Method enqueueWork = event.getClass().getMethod("enqueueWork", Runnable.class);
            enqueueWork.setAccessible(true);
            enqueueWork.invoke(event, (Runnable) VoloIronVerdictModelProperties::registerProperty);
        } catch (Throwable ignored) {
            registerProperty();
        }
    }

    private static void registerProperty() {
        if (registered) {
            return;
        }
        // The flag is set before the attempt, so a registration that throws is not tried again.
        registered = true;

        try {
            Object item = ModItems.VOLOS_IRON_VERDICT.get();
            Class<?> itemProperties = Class.forName("net.minecraft.client.renderer.item.ItemProperties");
            Class<?> resourceLocationClass = Class.forName("net.minecraft.resources.ResourceLocation");
            Class<?> functionClass = Class.forName("net.minecraft.client.renderer.item.ItemPropertyFunction");
            try {
                functionClass = Class.forName("net.minecraft.client.renderer.item.ClampedItemPropertyFunction");
            } catch (ClassNotFoundException ignored) {
            }

            Object id = newResourceLocation(resourceLocationClass, "arctanias_vault", "volo_slam");
            // Proxy implementation of ItemPropertyFunction: float-returning calls yield the slam value
            InvocationHandler handler = (proxy, method, args) -> {
                // Any method with a float return gets the slam value of its first argument, taken
                // as the stack; toString, hashCode and equals get identity-based answers, and
                // every other method returns null.
                Class<?> rt = method.getReturnType();
                if (rt == float.class || rt == Float.class) {
                    return computeSlamValue(args != null && args.length > 0 ? args[0] : null);
                }
                String name = method.getName();
                if ("toString".equals(name)) {
                    return "VoloIronVerdictSlamProperty";
                }
                if ("hashCode".equals(name)) {
                    return System.identityHashCode(proxy);
                }
                if ("equals".equals(name)) {
                    Object other = args == null || args.length == 0 ? null : args[0];
                    return proxy == other;
                }
                return null;
            };

            Object function = Proxy.newProxyInstance(
                functionClass.getClassLoader(),
                new Class<?>[] { functionClass },
                handler
            );

            // If no ResourceLocation could be built, id is null, accepts rejects every candidate
            // and nothing is registered.
            Method register = findRegisterMethod(itemProperties, item, id, function);
            if (register != null) {
                register.setAccessible(true);
                register.invoke(null, item, id, function);
            }
        } catch (Throwable ignored) {
            // Registration is best-effort; failures are ignored.
        }
    }

    /**
     * Maps the age of the stack's slam token to the animation value: 0.5 for the first 145 ms, 1.0
     * from 145 up to 390 ms, and 0 after that or before the token. It also gives 0 when the stack
     * is not this item, has no tag or has no positive token. For a token of 10000 and a clock of
     * 10200, elapsed is 200 and the result is 1.0.
     */
    private static float computeSlamValue(Object stack) {
        try {
            if (stack == null) {
                return 0.0F;
            }

            Object item = invokeNoArg(stack, "getItem", "m_41720_");
            if (item != ModItems.VOLOS_IRON_VERDICT.get()) {
                return 0.0F;
            }

            Object tag = invokeNoArg(stack, "getTag", "m_41783_");
            if (tag == null) {
                return 0.0F;
            }

            long token = tagGetLong(tag, "VoloIronVerdictSlamToken");
            if (token <= 0L) {
                return 0.0F;
            }

            long elapsed = System.currentTimeMillis() - token;
            if (elapsed < 0L || elapsed > 520L) {
                return 0.0F;
            }

            if (elapsed < 145L) {
                return 0.5F;
            }
            if (elapsed >= 390L) {
                return 0.0F;
            }
            return 1.0F;
        } catch (Throwable ignored) {
            return 0.0F;
        }
    }

    private static long tagGetLong(Object tag, String key) {
        try {
            // A missing method and a non-numeric result both read as 0, which computeSlamValue
            // treats as no token.
            Object value = invoke(tag, new Class<?>[] { String.class }, new Object[] { key }, "getLong", "m_128454_");
            if (!(value instanceof Number)) {
                return 0L;
            }
            return ((Number) value).longValue();
        } catch (Throwable ignored) {
            return 0L;
        }
    }

    private static Object invokeNoArg(Object target, String... names) throws Exception {
        return invoke(target, new Class<?>[0], new Object[0], names);
    }

    /**
     * Walks from the target's class up through its superclasses, trying each name first as a
     * declared method and then as a public one, and returns the first call that completes. Failed
     * lookups and calls that throw are skipped; null comes back when nothing succeeds or the
     * target is null.
     */
    private static Object invoke(Object target, Class<?>[] types, Object[] args, String... names) throws Exception {
        if (target == null) {
            return null;
        }
        Class<?> type = target.getClass();
        while (type != null) {
            for (String name : names) {
                try {
                    Method m = type.getDeclaredMethod(name, types);
                    m.setAccessible(true);
                    return m.invoke(target, args);
                } catch (Throwable ignored) {
                }
                try {
                    Method m = type.getMethod(name, types);
                    m.setAccessible(true);
                    return m.invoke(target, args);
                } catch (Throwable ignored) {
                }
            }
            type = type.getSuperclass();
        }
        return null;
    }

    /**
     * Tries a two-string constructor, then two static factories, then a single "namespace:path"
     * constructor, returning the first result that works or null.
     */
    private static Object newResourceLocation(Class<?> resourceLocationClass, String namespace, String path) {
        try {
            return resourceLocationClass.getConstructor(String.class, String.class).newInstance(namespace, path);
        } catch (Throwable ignored) {
        }
        try {
            return resourceLocationClass.getMethod("fromNamespaceAndPath", String.class, String.class)
                .invoke(null, namespace, path);
        } catch (Throwable ignored) {
        }
        try {
            return resourceLocationClass.getMethod("m_340282_", String.class, String.class)
                .invoke(null, namespace, path);
        } catch (Throwable ignored) {
        }
        try {
            return resourceLocationClass.getConstructor(String.class).newInstance(namespace + ":" + path);
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Tries both names in order among declared methods, keeping only static three-parameter ones
     * whose parameter types accept the actual item, id and function objects.
     */
    private static Method findRegisterMethod(Class<?> itemProperties, Object item, Object id, Object function) {
        String[] names = new String[] { "register", "m_174570_" };
        for (String name : names) {
            for (Method candidate : itemProperties.getDeclaredMethods()) {
                if (!name.equals(candidate.getName())) {
                    continue;
                }
                if (!Modifier.isStatic(candidate.getModifiers()) || candidate.getParameterCount() != 3) {
                    continue;
                }
                if (accepts(candidate, item, id, function)) {
                    return candidate;
                }
            }
        }
        return null;
    }

    /**
     * isInstance tests the runtime objects rather than declared types, and a null argument makes
     * the method unacceptable.
     */
    private static boolean accepts(Method method, Object item, Object id, Object function) {
        try {
            Class<?>[] p = method.getParameterTypes();
            return p[0].isInstance(item) && p[1].isInstance(id) && p[2].isInstance(function);
        } catch (Throwable ignored) {
            return false;
        }
    }
}
