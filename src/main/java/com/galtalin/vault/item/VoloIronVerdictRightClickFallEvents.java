/*
 * Cancels a living entity's fall, and zeroes its distance and damage multiplier, when
 * VoloIronVerdictCooldownHelper reports that fall protection was consumed for that entity. That
 * protection is what VoloIronVerdictItem records before launching a player. All event access goes
 * through reflection, and any Throwable is swallowed, so a failure leaves the fall untouched.
 */
package com.galtalin.vault.item;

import java.lang.reflect.Method;

import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "arctanias_vault", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VoloIronVerdictRightClickFallEvents {

    private VoloIronVerdictRightClickFallEvents() {
    }

    @SubscribeEvent
    public static void onLivingFall(LivingFallEvent event) {
        try {
            if (event == null) {
                return;
            }

            // A missing getter yields null, which is still handed to the helper.
            Object entity = invokeNoArg(event, "getEntity", "m_146950_");

            boolean consumed = VoloIronVerdictCooldownHelper.consumeRightClickFallProtection(entity);

            if (!consumed) {
                return;
            }

            // Distance and multiplier are zeroed besides cancelling. Each is set only if a
            // one-float setter with that name exists on the class or a superclass.
            setCanceled(event, true);
            setFloatIfPresent(event, 0.0F, "setDistance");
            setFloatIfPresent(event, 0.0F, "setDamageMultiplier");
        } catch (Throwable ignored) {
        }
    }

    /**
     * The name loop is the outer one here, so the first name is searched through the whole
     * hierarchy before the second is tried. Returns null for null input or no match.
     */
    private static Object invokeNoArg(Object target, String... methodNames) throws Exception {
        if (target == null || methodNames == null) {
            return null;
        }

        Class<?> cls = target.getClass();

        for (String methodName : methodNames) {
            Class<?> current = cls;

            while (current != null) {
                try {
                    Method method = current.getDeclaredMethod(methodName);
                    method.setAccessible(true);
                    return method.invoke(target);
                } catch (Throwable ignored) {
                }

                try {
                    Method method = current.getMethod(methodName);
                    method.setAccessible(true);
                    return method.invoke(target);
                } catch (Throwable ignored) {
                }

                current = current.getSuperclass();
            }
        }

        return null;
    }

    private static void setCanceled(Object event, boolean canceled) {
        try {
            Method method = findMethod(event.getClass(), "setCanceled", boolean.class);

            if (method != null) {
                method.setAccessible(true);
                method.invoke(event, canceled);
            }
        } catch (Throwable ignored) {
        }
    }

    private static void setFloatIfPresent(Object target, float value, String methodName) {
        try {
            Method method = findMethod(target.getClass(), methodName, float.class);

            if (method != null) {
                method.setAccessible(true);
                method.invoke(target, value);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns the first declared or public match from cls upward without invoking it, or null.
     */
    private static Method findMethod(Class<?> cls, String methodName, Class<?>... parameterTypes) {
        Class<?> current = cls;

        while (current != null) {
            try {
                return current.getDeclaredMethod(methodName, parameterTypes);
            } catch (Throwable ignored) {
            }

            try {
                return current.getMethod(methodName, parameterTypes);
            } catch (Throwable ignored) {
            }

            current = current.getSuperclass();
        }

        return null;
    }
}
