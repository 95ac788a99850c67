package com.galtalin.vault.item;

import java.lang.reflect.Method;

import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "arctanias_vault", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DraconianKillScalingEvents {
    private static final String KILL_KEY = "DraconianKills";
    private static final float PROJECTILE_DAMAGE = 8.0F;
    private static final float BASE_LEFT_DAMAGE = 7.0F;
    private static final float MAX_LEFT_DAMAGE = 14.0F;
    private static final int KILLS_PER_BONUS_DAMAGE = 3;
    private static final int MAX_BONUS_DAMAGE = 7;

    private DraconianKillScalingEvents() {
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        try {
            // An incoming amount within 0.001 of 8.0 is returned early, so those hits keep their
            // own amount and never get the kill-based value.
            if (Math.abs(asFloat(call(event, "getAmount")) - PROJECTILE_DAMAGE) < 0.001F) {
                return;
            }
            Object source = call(event, "getSource");
            // The source's owning entity is preferred, and the direct entity is used only when the
            // source reports no owner.
            Object attacker = firstNonNull(call(source, "getEntity", "m_7639_"), call(source, "getDirectEntity", "m_7640_"));
            if (!isPlayer(attacker)) {
                return;
            }
            Object stack = draconianStack(attacker);
            if (stack == null) {
                return;
            }
            // Integer division gives one bonus point per three kills, clamped to 0..7: for example
            // 10 kills give 3, and 21 or more give 7; a negative stored value gives 0.
            int bonus = Math.min(MAX_BONUS_DAMAGE, Math.max(0, getKills(stack) / KILLS_PER_BONUS_DAMAGE));
            // The amount is replaced rather than added to, so every qualifying hit deals 7 + bonus
            // (10.0 at 10 kills), capped at 14; the Float argument resolves to the single-argument
            // call overload.
            call(event, "setAmount", Math.min(MAX_LEFT_DAMAGE, BASE_LEFT_DAMAGE + bonus));
        } catch (Throwable ignored) {
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        try {
            Object source = call(event, "getSource");
            Object attacker = firstNonNull(call(source, "getEntity", "m_7639_"), call(source, "getDirectEntity", "m_7640_"));
            if (!isPlayer(attacker)) {
                return;
            }
            Object stack = draconianStack(attacker);
            if (stack == null) {
                return;
            }
            // Reading a missing tag gives 0, so the first recorded kill stores 1; a value that
            // wraps past the int range becomes negative and setKills stores it as 0.
            int next = getKills(stack) + 1;
            setKills(stack, next);
        } catch (Throwable ignored) {
        }
    }

    /**
     * The main hand is checked first, so when both hands hold the item only the main-hand stack's
     * counter is read or changed.
     */
    private static Object draconianStack(Object entity) {
        Object main = call(entity, "getMainHandItem", "m_21205_");
        if (isDraconianStack(main)) {
            return main;
        }
        Object off = call(entity, "getOffhandItem", "m_21206_");
        if (isDraconianStack(off)) {
            return off;
        }
        return null;
    }

    private static boolean isDraconianStack(Object stack) {
        if (stack == null) {
            return false;
        }
        Object item = call(stack, "getItem", "m_41720_");
        // This compares the exact runtime class name, so a subclass of that item class does not
        // match.
        return item != null && "com.galtalin.arctanianarmor.DraconianItem".equals(item.getClass().getName());
    }

    private static int getKills(Object stack) {
        Object tag = call(stack, "getTag", "m_41783_");
        if (tag == null) {
            return 0;
        }
        // A missing key reads as 0 for a numeric NBT getter; any non-numeric result is also
        // treated as 0.
        Object value = call(tag, "getInt", "m_128451_", KILL_KEY);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    private static void setKills(Object stack, int kills) {
        Object tag = call(stack, "getOrCreateTag", "m_41784_");
        if (tag != null) {
            // getOrCreateTag is used here, unlike the read path, so the first kill creates the tag
            // on a stack that had none.
            call(tag, "putInt", "m_128405_", KILL_KEY, Math.max(0, kills));
        }
    }

    private static boolean isPlayer(Object entity) {
        if (entity == null) {
            return false;
        }
        try {
            // If the Player class cannot be loaded, any entity whose class name contains "Player"
            // is accepted instead.
            return Class.forName("net.minecraft.world.entity.player.Player").isInstance(entity);
        } catch (Throwable ignored) {
            return entity.getClass().getName().contains("Player");
        }
    }

    private static Object firstNonNull(Object first, Object second) {
        return first != null ? first : second;
    }

    private static float asFloat(Object value) {
        return value instanceof Number ? ((Number) value).floatValue() : 0.0F;
    }

    /**
     * These overloads only pack names and arguments into arrays; a String passed after the method
     * name selects the alternate-name overload, not the one-argument one.
     */
    private static Object call(Object target, String name) {
        return callAny(target, new String[]{name}, new Object[0]);
    }

    private static Object call(Object target, String name, String altName) {
        return callAny(target, new String[]{name, altName}, new Object[0]);
    }

    private static Object call(Object target, String name, Object arg0) {
        return callAny(target, new String[]{name}, new Object[]{arg0});
    }

    private static Object call(Object target, String name, String altName, Object arg0) {
        return callAny(target, new String[]{name, altName}, new Object[]{arg0});
    }

    private static Object call(Object target, String name, Object arg0, Object arg1) {
        return callAny(target, new String[]{name}, new Object[]{arg0, arg1});
    }

    private static Object call(Object target, String name, String altName, Object arg0, Object arg1) {
        return callAny(target, new String[]{name, altName}, new Object[]{arg0, arg1});
    }

    /**
     * Names are tried in order and the first method that is found and invoked without throwing
     * supplies the result; a void method, a null target or total failure all yield null.
     */
    private static Object callAny(Object target, String[] names, Object[] args) {
        if (target == null) {
            return null;
        }
        Class<?> type = target.getClass();
        for (String name : names) {
            Method method = findMethod(type, name, args.length);
            if (method == null) {
                continue;
            }
            try {
                method.setAccessible(true);
                return method.invoke(target, args);
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    /**
     * Declared methods, private ones included, are searched up the superclass chain first, then
     * public methods such as interface defaults; matching uses only the name and the parameter
     * count, so the first method of that arity wins whatever its parameter types.
     */
    private static Method findMethod(Class<?> type, String name, int argCount) {
        Class<?> current = type;
        while (current != null) {
            try {
                for (Method method : current.getDeclaredMethods()) {
                    if (method.getName().equals(name) && method.getParameterCount() == argCount) {
                        return method;
                    }
                }
            } catch (Throwable ignored) {
            }
            current = current.getSuperclass();
        }
        try {
            for (Method method : type.getMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == argCount) {
                    return method;
                }
            }
        } catch (Throwable ignored) {
        }
        return null;
    }
}
