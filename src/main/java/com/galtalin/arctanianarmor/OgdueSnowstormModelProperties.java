/*
 * Registers, on the client only, an item model property that reads 1.0 while the stack of the
 * cached sickleItem is inside its casting window and 0.0 otherwise. onClientSetup queues
 * registerCastingProperty. That method finds the item and the rendering classes by reflection,
 * wraps computeCastingValue in a dynamic proxy of the property-function interface, and passes
 * item, id and proxy to whichever static ItemProperties method accepts them. Each reflective step
 * tries several member names in turn and swallows failures, so a missing class or method leaves
 * the property unregistered instead of breaking setup.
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

@Mod.EventBusSubscriber(
        modid = "arctanias_vault",
        bus = Mod.EventBusSubscriber.Bus.MOD,
        value = Dist.CLIENT
)
public final class OgdueSnowstormModelProperties {

    /**
     * Set before any lookup, so registration is attempted at most once, even if that attempt
     * returns early or throws.
     */
    private static boolean registered;
    /**
     * Cached item from ArctanianBattleaxeRegistration.OGDUE_SNOWSTORM. It stays null until a
     * lookup yields a value, so later calls retry.
     */
    private static Object sickleItem;

    private OgdueSnowstormModelProperties() {
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        Runnable register = OgdueSnowstormModelProperties::registerCastingProperty;
        try {
            // If enqueueWork itself throws, registration runs directly on the current thread
            // instead.
            event.enqueueWork(register);
        } catch (Throwable ignored) {
            register.run();
        }
    }

    private static void registerCastingProperty() {
        if (registered) {
            return;
        }
        registered = true;

        try {
            Object item = sickleItem();
            if (item == null) {
                return;
            }

            Class<?> itemProperties = Class.forName("net.minecraft.client.renderer.item.ItemProperties");
            Class<?> resourceLocation = Class.forName("net.minecraft.resources.ResourceLocation");
            Class<?> propertyFunction = Class.forName("net.minecraft.client.renderer.item.ItemPropertyFunction");
            try {
                // The clamped interface replaces the plain one when present; otherwise the earlier
                // lookup stands.
                propertyFunction = Class.forName("net.minecraft.client.renderer.item.ClampedItemPropertyFunction");
            } catch (ClassNotFoundException ignored) {
            }
            // A null id from newResourceLocation fails the isInstance check in acceptsRegister, so
            // nothing is registered.
            Object id = newResourceLocation(resourceLocation, "arctanias_vault", "ogdue_snowstorm_casting");

            // The proxy implements ClampedItemPropertyFunction where it exists, else ItemPropertyFunction,
            // and its float-returning methods yield the casting value.
            InvocationHandler handler = (proxy, method, args) -> handlePropertyCall(proxy, method, args);
            Object function = Proxy.newProxyInstance(
                    propertyFunction.getClassLoader(),
                    new Class<?>[]{propertyFunction},
                    handler
            );

            Method register = findRegisterMethod(itemProperties, item, id, function);
            if (register != null) {
                register.setAccessible(true);
                // The method is static, so the receiver is null. Any exception, including one
                // thrown by the call itself, is dropped by the outer catch.
                register.invoke(null, item, id, function);
            }
        } catch (Throwable ignored) {
        }
    }

    private static Object handlePropertyCall(Object proxy, Method method, Object[] args) {
        Class<?> returnType = method.getReturnType();
        // Any float-returning interface method goes to computeCastingValue, whatever its name or
        // arity.
        if (returnType == float.class || returnType == Float.class) {
            return computeCastingValue(args);
        }

        // Remaining calls are the proxy's Object methods
        String name = method.getName();
        if ("toString".equals(name)) {
            return "OgdueSnowstormCastingProperty";
        }
        if ("hashCode".equals(name)) {
            return System.identityHashCode(proxy);
        }
        if ("equals".equals(name)) {
            return proxy == (args == null ? null : args[0]);
        }

        // Any other method yields null.
        return null;
    }

    private static float computeCastingValue(Object[] args) {
        try {
            // The first argument is taken as the stack, and a missing or unrelated one yields 0.
            Object stack = args != null && args.length > 0 ? args[0] : null;
            if (!isSickleStack(stack)) {
                return 0.0F;
            }

            Object tag = invokeNoArg(stack, "getTag", "m_41783_");
            long castToken = tagGetLong(tag, OgdueSnowstormItem.CAST_TOKEN_TAG);
            if (castToken <= 0L) {
                return 0.0F;
            }

            // Example: a token stamped at T gives 1.0 when queried at T + 800 and 0.0 at T + 1300.
            // A clock that moved backwards gives a negative age and 0.0.
            long age = System.currentTimeMillis() - castToken;
            return age >= 0L && age <= OgdueSnowstormItem.CAST_POSE_MS ? 1.0F : 0.0F;
        } catch (Throwable ignored) {
            return 0.0F;
        }
    }

    private static long tagGetLong(Object tag, String key) {
        if (tag == null) {
            return 0L;
        }

        // Names are tried in order, and the first call that does not throw decides the result. A
        // non-Number value reads as 0.
        for (String methodName : new String[]{"getLong", "m_128454_"}) {
            try {
                Method method = tag.getClass().getMethod(methodName, String.class);
                method.setAccessible(true);
                Object value = method.invoke(tag, key);
                return value instanceof Number number ? number.longValue() : 0L;
            } catch (Throwable ignored) {
            }
        }

        return 0L;
    }

    private static boolean isSickleStack(Object stack) {
        if (stack == null) {
            return false;
        }

        try {
            Object item = invokeNoArg(stack, "getItem", "m_41720_");
            // Compares by reference with the cached instance, so only that exact item counts.
            return item == sickleItem();
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static Object sickleItem() {
        if (sickleItem != null) {
            return sickleItem;
        }

        try {
            Class<?> registrationClass = Class.forName("com.galtalin.arctanianarmor.ArctanianBattleaxeRegistration");
            Object supplier = registrationClass.getField("OGDUE_SNOWSTORM").get(null);
            // A null result is stored as null, so the next call repeats the lookup.
            sickleItem = invokeNoArg(supplier, "get");
            return sickleItem;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static Method findRegisterMethod(
            Class<?> properties,
            Object item,
            Object id,
            Object function
    ) {
        // The first pass prefers the listed names. The second accepts any declared method with a
        // fitting signature, taking whichever getDeclaredMethods lists first.
        for (String name : new String[]{"register", "m_174570_"}) {
            for (Method method : properties.getDeclaredMethods()) {
                if (name.equals(method.getName()) && acceptsRegister(method, item, id, function)) {
                    return method;
                }
            }
        }

        for (Method method : properties.getDeclaredMethods()) {
            if (acceptsRegister(method, item, id, function)) {
                return method;
            }
        }

        return null;
    }

    private static boolean acceptsRegister(Method method, Object item, Object id, Object function) {
        // Requires a static three-parameter method whose parameter types accept item, id and
        // function in that order; a null argument fails isInstance.
        if (!Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 3) {
            return false;
        }

        Class<?>[] parameters = method.getParameterTypes();
        return parameters[0].isInstance(item)
                && parameters[1].isInstance(id)
                && parameters[2].isInstance(function);
    }

    private static Object newResourceLocation(Class<?> resourceLocation, String namespace, String path) {
        // Four ways are tried in order: the two-string constructor, the single-string constructor
        // with "namespace:path", then the static fromNamespaceAndPath and tryParse. The result is
        // null if all fail.
        try {
            return resourceLocation.getConstructor(String.class, String.class).newInstance(namespace, path);
        } catch (Throwable ignored) {
        }

        try {
            return resourceLocation.getConstructor(String.class).newInstance(namespace + ":" + path);
        } catch (Throwable ignored) {
        }

        try {
            return resourceLocation.getMethod("fromNamespaceAndPath", String.class, String.class)
                    .invoke(null, namespace, path);
        } catch (Throwable ignored) {
        }

        try {
            return resourceLocation.getMethod("tryParse", String.class).invoke(null, namespace + ":" + path);
        } catch (Throwable ignored) {
        }

        return null;
    }

    private static Object invokeNoArg(Object target, String... names) {
        if (target == null) {
            return null;
        }

        // Walks from the runtime class up through each superclass, trying every name as a declared
        // no-argument method. The first one that invokes without throwing returns its result, so a
        // method that returns null looks the same as none found.
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            for (String name : names) {
                try {
                    Method method = type.getDeclaredMethod(name);
                    method.setAccessible(true);
                    return method.invoke(target);
                } catch (Throwable ignored) {
                }
            }
        }

        return null;
    }
}
