/*
 * Adds bonus damage to a hit when the attacker looks like a player holding the VOLOS_IRON_VERDICT
 * item in the main hand and has fallen more than 2 blocks. onLivingHurt reads the damage source,
 * then the attacker, held stack and fall distance, and computes the bonus. It writes the raised
 * amount back into the event and then clears the attacker's fall distance. Each event and entity
 * member is reached through reflection helpers that try several names per member and walk up
 * superclasses. Any Throwable is swallowed, so a failed lookup leaves the hit's damage unchanged.
 */
package com.galtalin.vault.item;

import com.galtalin.vault.registry.ModItems;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "arctanias_vault", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VoloIronVerdictFallDamageEvents {

    /**
     * The bonus is (fallDistance − 2) × 2, capped at 30. A 5-block fall gives (5 − 2) × 2 = 6, and
     * falls of 17 blocks or more hit the cap. A distance of exactly 2 gives nothing, because the
     * check below is strict.
     */
    private static final float MIN_FALL_DISTANCE = 2.0F;
    private static final float DAMAGE_PER_BLOCK_AFTER_MIN = 2.0F;
    private static final float MAX_BONUS_DAMAGE = 30.0F;

    private VoloIronVerdictFallDamageEvents() {
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        try {
            if (event == null) {
                return;
            }

            Object source = invokeNoArg(event, "getSource");

            if (source == null) {
                return;
            }

            // Names are tried in the order given. A null attacker, or no matching method, ends
            // processing.
            Object attacker = invokeNoArg(source, "getEntity", "m_7639_");

            if (attacker == null) {
                return;
            }

            if (!looksLikePlayer(attacker)) {
                return;
            }

            Object mainHand = invokeNoArg(attacker, "getMainHandItem", "m_21205_");

            if (!isVoloStack(mainHand)) {
                return;
            }

            // A missing field reads as 0, which fails the next check and skips the bonus.
            float fallDistance = getFloatField(attacker, "fallDistance", "f_19789_");

            if (fallDistance <= MIN_FALL_DISTANCE) {
                return;
            }

            float bonus = Math.min(
                    MAX_BONUS_DAMAGE,
                    (fallDistance - MIN_FALL_DISTANCE) * DAMAGE_PER_BLOCK_AFTER_MIN
            );

            if (bonus <= 0.0F) {
                return;
            }

            float currentDamage = getEventAmount(event);

            // Zero-damage hits get no bonus. A 0 read from a missing getAmount therefore adds
            // nothing.
            if (currentDamage <= 0.0F) {
                return;
            }

            // The amount is written before the fall distance is cleared. After that, later hits
            // get no bonus until the distance again exceeds 2.
            setEventAmount(event, currentDamage + bonus);
            clearFallDistance(attacker);
        } catch (Throwable ignored) {
            // Volo's Iron Verdict fall bonus must never crash Forge damage handling.
        }
    }

    /**
     * Compares the stack's m_41720_() result with the registered item by identity. Null,
     * non-ItemStack values and any exception give false.
     */
    private static boolean isVoloStack(Object value) {
        try {
            if (!(value instanceof ItemStack)) {
                return false;
            }

            ItemStack stack = (ItemStack) value;

            return stack.m_41720_() == ModItems.VOLOS_IRON_VERDICT.get();
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Walks the runtime class and every superclass. Any class whose name ends in .Player or
     * .ServerPlayer passes, so such classes in other packages count too.
     */
    private static boolean looksLikePlayer(Object value) {
        for (Class<?> cls = value.getClass(); cls != null; cls = cls.getSuperclass()) {
            String className = cls.getName();

            if ("net.minecraft.world.entity.player.Player".equals(className)
                    || "net.minecraft.server.level.ServerPlayer".equals(className)
                    || className.endsWith(".Player")
                    || className.endsWith(".ServerPlayer")) {
                return true;
            }
        }

        return false;
    }

    /**
     * A null or non-Number result, including a missing getAmount, reads as 0, which makes the
     * caller skip the bonus.
     */
    private static float getEventAmount(Object event) throws Exception {
        Object amount = invokeNoArg(event, "getAmount");

        if (amount instanceof Number) {
            return ((Number) amount).floatValue();
        }

        return 0.0F;
    }

    /**
     * Does nothing when no setAmount(float) is found on the class or its superclasses.
     */
    private static void setEventAmount(Object event, float amount) throws Exception {
        Method method = findMethod(event.getClass(), "setAmount", float.class);

        if (method != null) {
            method.setAccessible(true);
            method.invoke(event, amount);
        }
    }

    /**
     * For each class from cls upward, tries getDeclaredMethod and then getMethod, and returns the
     * first hit without invoking it. Returns null when nothing matches.
     */
    private static Method findMethod(Class<?> cls, String name, Class<?>... parameterTypes) {
        Class<?> current = cls;

        while (current != null) {
            try {
                Method method = current.getDeclaredMethod(name, parameterTypes);

                return method;
            } catch (Throwable ignored) {
            }

            try {
                Method method = current.getMethod(name, parameterTypes);

                return method;
            } catch (Throwable ignored) {
            }

            current = current.getSuperclass();
        }

        return null;
    }

    /**
     * The outer loop walks classes and the inner loop walks names, so a subclass match on a later
     * name wins over a superclass match on an earlier one. A method that throws when invoked
     * counts as missing and the search continues. Returns null when nothing succeeds.
     */
    private static Object invokeNoArg(Object target, String... names) throws Exception {
        for (Class<?> cls = target.getClass(); cls != null; cls = cls.getSuperclass()) {
            for (String name : names) {
                try {
                    Method method = cls.getDeclaredMethod(name);
                    method.setAccessible(true);
                    return method.invoke(target);
                } catch (Throwable ignored) {
                }

                try {
                    Method method = cls.getMethod(name);
                    method.setAccessible(true);
                    return method.invoke(target);
                } catch (Throwable ignored) {
                }
            }
        }

        return null;
    }

    private static float getFloatField(Object target, String... names) throws Exception {
        Field field = findField(target.getClass(), names);

        if (field == null) {
            return 0.0F;
        }

        field.setAccessible(true);

        return field.getFloat(target);
    }

    /**
     * Zeroes the fall distance through the reset method. The field is written directly only if
     * that call throws, and all errors are swallowed.
     */
    private static void clearFallDistance(Object target) {
        try {
            invokeNoArg(target, "resetFallDistance", "m_183634_");

            return;
        } catch (Throwable ignored) {
        }

        try {
            Field field = findField(target.getClass(), "fallDistance", "f_19789_");

            if (field != null) {
                field.setAccessible(true);
                field.setFloat(target, 0.0F);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Same search as findMethod, but tries every name within a class before moving to its
     * superclass.
     */
    private static Field findField(Class<?> cls, String... names) {
        Class<?> current = cls;

        while (current != null) {
            for (String name : names) {
                try {
                    Field field = current.getDeclaredField(name);

                    return field;
                } catch (Throwable ignored) {
                }

                try {
                    Field field = current.getField(name);

                    return field;
                } catch (Throwable ignored) {
                }
            }

            current = current.getSuperclass();
        }

        return null;
    }
}
