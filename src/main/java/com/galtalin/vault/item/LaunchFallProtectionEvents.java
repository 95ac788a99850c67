/*
 * Forge event handlers that let VoloIronVerdictCooldownHelper's launch fall protection cancel
 * fall-type damage, and that clear that protection when the entity dies, logs out, changes
 * dimension or is cloned. Player ticks are forwarded to the helper once per tick. The fall, hurt
 * and damage handlers each ask the helper to consume the protection; hurt and damage do so only
 * when the damage source id looks like a fall or wall impact. Reflection helpers find methods by
 * name and walk up the superclass chain. Every handler catches Throwable, so a failure in the
 * helper or in reflection never propagates out of an event.
 */
package com.galtalin.vault.item;

import java.lang.reflect.Method;
import java.util.Locale;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class LaunchFallProtectionEvents {
    private LaunchFallProtectionEvents() {
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        try {
            // Only the END phase passes, so the helper runs once per player tick rather than for
            // both START and END.
            if (event == null || event.phase != TickEvent.Phase.END || event.player == null) {
                return;
            }
            VoloIronVerdictCooldownHelper.tickLaunchFallProtection(event.player);
        } catch (Throwable ignored) {
        }
    }

    @SubscribeEvent
    public static void onLivingFall(LivingFallEvent event) {
        try {
            if (event == null) {
                return;
            }
            // When the helper reports a consumed protection, the fall is neutralised three ways at
            // once: distance zeroed, damage multiplier zeroed and the event cancelled.
            if (VoloIronVerdictCooldownHelper.consumeRightClickFallProtection(event.getEntity())) {
                event.setDistance(0.0F);
                event.setDamageMultiplier(0.0F);
                event.setCanceled(true);
            }
        } catch (Throwable ignored) {
        }
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        try {
            if (event == null) {
                return;
            }
            LivingEntity entity = event.getEntity();
            // The source is fetched reflectively, trying "getSource" and then "m_269111_"; if
            // neither resolves it stays null, which sourceId turns into "null" and isFallishSource
            // rejects.
            Object source = safeInvoke(event, "getSource", "m_269111_");
            if (isFallishSource(source)) {
                if (VoloIronVerdictCooldownHelper.consumeRightClickFallProtection(entity)) {
                    // The amount is zeroed before cancelling, so the damage is already 0 even if
                    // the cancel call finds no method.
                    zeroAmount(event);
                    setCanceled(event, true);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    @SubscribeEvent
    public static void onLivingDamage(LivingDamageEvent event) {
        try {
            if (event == null) {
                return;
            }
            LivingEntity entity = event.getEntity();
            Object source = safeInvoke(event, "getSource", "m_269111_");
            if (isFallishSource(source)) {
                if (VoloIronVerdictCooldownHelper.consumeRightClickFallProtection(entity)) {
                    zeroAmount(event);
                    setCanceled(event, true);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        try {
            if (event == null) {
                return;
            }
            VoloIronVerdictCooldownHelper.clearLaunchFallProtection(event.getEntity());
        } catch (Throwable ignored) {
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        try {
            if (event == null) {
                return;
            }
            VoloIronVerdictCooldownHelper.clearLaunchFallProtection(event.getEntity());
        } catch (Throwable ignored) {
        }
    }

    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        try {
            if (event == null) {
                return;
            }
            VoloIronVerdictCooldownHelper.clearLaunchFallProtection(event.getEntity());
        } catch (Throwable ignored) {
        }
    }

    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        try {
            if (event == null) {
                return;
            }
            // Both the old and the new player entity are cleared, so no protection survives into
            // the cloned player.
            VoloIronVerdictCooldownHelper.clearLaunchFallProtection(event.getOriginal());
            VoloIronVerdictCooldownHelper.clearLaunchFallProtection(event.getEntity());
        } catch (Throwable ignored) {
        }
    }

    /**
     * Tries each name in the given order, starting from the runtime class and walking up through
     * its superclasses for a declared no-argument method. Any failure, including an exception
     * thrown by the invoked method itself, moves on to the superclass. Returns null when every
     * name fails on every class.
     */
    private static Object safeInvoke(Object target, String... names) {
        if (target == null) {
            return null;
        }
        for (String name : names) {
            Class<?> current = target.getClass();
            while (current != null) {
                try {
                    Method method = current.getDeclaredMethod(name);
                    method.setAccessible(true);
                    return method.invoke(target);
                } catch (Throwable ignored) {
                    current = current.getSuperclass();
                }
            }
        }
        return null;
    }

    private static void zeroAmount(Object target) {
        invokeFloat(target, 0.0F, "setAmount", "m_18889_");
    }

    private static void setCanceled(Object target, boolean value) {
        try {
            // The primitive boolean signature is tried first, then boxed Boolean; invoke boxes the
            // value either way.
            Method method = findMethod(target.getClass(), new String[]{"setCanceled"}, new Class<?>[]{boolean.class});
            if (method == null) {
                method = findMethod(target.getClass(), new String[]{"setCanceled"}, new Class<?>[]{Boolean.class});
            }
            if (method != null) {
                method.setAccessible(true);
                method.invoke(target, value);
            }
        } catch (Throwable ignored) {
        }
    }

    private static void invokeFloat(Object target, float value, String... names) {
        try {
            // Same lookup order as setCanceled: a float parameter first, then Float, across all
            // the given names.
            Method method = findMethod(target.getClass(), names, new Class<?>[]{float.class});
            if (method == null) {
                method = findMethod(target.getClass(), names, new Class<?>[]{Float.class});
            }
            if (method != null) {
                method.setAccessible(true);
                method.invoke(target, value);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Unlike safeInvoke, every name is tried at each class level before moving up, so a match
     * under any name in a subclass wins over a superclass method.
     */
    private static Method findMethod(Class<?> owner, String[] names, Class<?>[] params) {
        Class<?> current = owner;
        while (current != null) {
            for (String name : names) {
                try {
                    return current.getDeclaredMethod(name, params);
                } catch (Throwable ignored) {
                }
            }
            current = current.getSuperclass();
        }
        return null;
    }

    /**
     * Substring match on the lower-cased id: for example, any id containing "fall" counts, except
     * a falling block or stalactite such as "fallingblock".
     */
    private static boolean isFallishSource(Object source) {
        String id = sourceId(source).toLowerCase(Locale.ROOT);
        // Besides fall ids, "stalagmite" and both spellings of fly-into-wall count; for example
        // "flyIntoWall" lower-cases to "flyintowall" and matches.
        return (id.contains("fall") && !id.contains("falling")) || id.contains("stalagmite") || id.contains("fly_into_wall")
                || id.contains("flyintowall");
    }

    private static String sourceId(Object source) {
        if (source == null) {
            return "null";
        }
        // Tries "getMsgId", "m_19385_", then "msgId"; if none returns a value, the source's
        // toString is matched instead.
        Object value = safeInvoke(source, "getMsgId", "m_19385_", "msgId");
        return value != null ? String.valueOf(value) : String.valueOf(source);
    }
}
