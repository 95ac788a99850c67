/*
 * Registers three client-side item properties that turn NBT timestamps on a stack into animation
 * frame numbers. Each registration goes through reflection: a dynamic proxy implements the
 * property-function interface and is passed to the first matching static three-argument method on
 * ItemProperties. Each property returns 0 when the stack is absent or idle, and otherwise a frame
 * from 1 upward based on the current game time.
 */
package com.galtalin.vault.starter;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

public final class StarterClientProperties {
    /**
     * Guards registerAll so that repeated setup calls register the properties only once.
     */
    private static boolean registered;

    private StarterClientProperties() {}

    public static void onClientSetup(FMLClientSetupEvent event) {
        Runnable task = StarterClientProperties::registerAll;
        // If enqueueWork throws, registration runs immediately on the calling thread instead.
        try { event.enqueueWork(task); } catch (Throwable ignored) { task.run(); }
    }

    private static void registerAll() {
        if (registered) return;
        registered = true;
        register(StarterWeaponRegistration.UNDERMAW, "undermaw_spin", args -> {
            ItemStack stack = item(args);
            if (stack == null || !StarterRuntime.getBool(stack, "UndermawActive")) return 0.0F;
            long started = StarterRuntime.getLong(stack, "UndermawStarted");
            // Cycles 1 to 8, one step per tick: started 100 at time 111 gives 11 % 8 = 3, so 4.0.
            // Negative elapsed time is clamped to 0.
            return 1.0F + (float)(Math.max(0L, currentGameTime(args) - started) % 8L);
        });
        register(StarterWeaponRegistration.RIFTSPIKE, "riftspike_retract", args -> {
            ItemStack stack = item(args);
            if (stack == null) return 0.0F;
            long token = StarterRuntime.getLong(stack, "RiftspikeAnimToken");
            if (token <= 0L) return 0.0F;
            // Elapsed counts from the blink tick: 0 or 1 gives 1, 2 or 3 gives 2, 4 or 5 gives 1,
            // and anything else gives 0.
            long elapsed = currentGameTime(args) - (token - 1L);
            if (elapsed < 0L || elapsed > 5L) return 0.0F;
            if (elapsed <= 1L) return 1.0F;
            if (elapsed <= 3L) return 2.0F;
            return 1.0F;
        });
        register(StarterWeaponRegistration.PULSE_KNUCKLES, "pulse_frame", args -> {
            ItemStack stack = item(args);
            if (stack == null || !StarterRuntime.getBool(stack, "PulseActive")) return 0.0F;
            long started = StarterRuntime.getLong(stack, "PulseStarted");
            // Three frames of two ticks each: elapsed 5 gives 5 / 2 = 2 and 2 % 3 = 2, so 3.0.
            return 1.0F + (float)((Math.max(0L, currentGameTime(args) - started) / 2L) % 3L);
        });
    }

    private static ItemStack item(Object[] args) {
        return args != null && args.length > 0 && args[0] instanceof ItemStack stack ? stack : null;
    }

    private static long currentGameTime(Object[] args) {
        Object level = args != null && args.length > 1 ? args[1] : null;
        // Without a level argument, the third argument supplies one through StarterRuntime.level.
        if (level == null && args != null && args.length > 2 && args[2] != null) level = StarterRuntime.level(args[2]);
        return StarterRuntime.gameTime(level);
    }

    private static void register(Object item, String property, ValueComputer computer) {
        if (item == null) return;
        try {
            Class<?> itemProperties = Class.forName("net.minecraft.client.renderer.item.ItemProperties");
            Class<?> resourceLocationClass = Class.forName("net.minecraft.resources.ResourceLocation");
            Class<?> functionClass = Class.forName("net.minecraft.client.renderer.item.ItemPropertyFunction");
            try {
                // The clamped interface is preferred when it exists; otherwise the plain function
                // interface is proxied.
                functionClass = Class.forName("net.minecraft.client.renderer.item.ClampedItemPropertyFunction");
            } catch (ClassNotFoundException ignored) {
            }
            Object location = newResourceLocation(resourceLocationClass, "arctanias_vault", property);
            Object function = Proxy.newProxyInstance(functionClass.getClassLoader(), new Class<?>[]{functionClass}, (proxy, method, args) -> {
                Class<?> returnType = method.getReturnType();
                // Every float-returning method gets the computer's value, so a clamped and an
                // unclamped call agree. Only toString, hashCode and equals are handled besides,
                // and any other method returns null.
                if (returnType == float.class || returnType == Float.class) return computer.compute(args);
                if ("toString".equals(method.getName())) return "GaltalinStarterProperty:" + property;
                if ("hashCode".equals(method.getName())) return System.identityHashCode(proxy);
                if ("equals".equals(method.getName())) return args != null && args.length > 0 && proxy == args[0];
                return null;
            });
            Method chosen = null;
            for (Method method : itemProperties.getDeclaredMethods()) {
                if (!Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 3) continue;
                Class<?>[] params = method.getParameterTypes();
                // A method qualifies only if its parameter types accept this item, location and
                // proxy, which finds the registration method without naming it.
                if (!params[0].isInstance(item) || !params[1].isInstance(location) || !params[2].isInstance(function)) continue;
                chosen = method;
                break;
            }
            if (chosen != null) {
                chosen.setAccessible(true);
                chosen.invoke(null, item, location, function);
            }
        } catch (Throwable ignored) {
            // Any reflection failure leaves the property unregistered.
        }
    }

    private static Object newResourceLocation(Class<?> type, String namespace, String path) throws Exception {
        // Tries the two-argument constructor first, then falls back to a single string joined with
        // a colon.
        try { return type.getConstructor(String.class, String.class).newInstance(namespace, path); }
        catch (Throwable ignored) { return type.getConstructor(String.class).newInstance(namespace + ":" + path); }
    }

    private interface ValueComputer { float compute(Object[] args); }
}
