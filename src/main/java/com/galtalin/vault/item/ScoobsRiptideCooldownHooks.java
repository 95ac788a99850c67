/*
 * Draws a cooldown bar over the selected hotbar slot on the client while the player holds a
 * ScoobsRiptideItem in the main hand. Forge calls onRenderHotbar after each GUI overlay; the
 * drawing path then reaches the client, player, inventory, window and graphics through reflection
 * helpers that try each candidate name in turn. The bar's height comes from
 * ScoobsRiptideItem.cooldownPercent. The class keeps no state, so each frame repeats every lookup.
 */
package com.galtalin.vault.item;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "arctanias_vault", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ScoobsRiptideCooldownHooks {
    private ScoobsRiptideCooldownHooks() {
    }

    @SubscribeEvent
    public static void onRenderHotbar(RenderGuiOverlayEvent.Post event) {
        renderRavagerCooldownOverlay(event);
    }

    private static void renderRavagerCooldownOverlay(Object event) {
        // Any Throwable from the checks or reflective calls below is swallowed, so a missing name
        // or changed signature just skips the bar for that frame.
        try {
            if (!isHotbarOverlay(event)) {
                return;
            }
            Object minecraft = minecraft();
            // Tries f_91074_ and then player, walking up the class hierarchy; a null player means
            // there is nothing to draw.
            Object player = getField(minecraft, "f_91074_", "player");
            if (player == null) {
                return;
            }

            Object stack = invokeNoArg(player, "m_21205_", "getMainHandItem");
            if (!isRyzesRavagerStack(stack)) {
                return;
            }

            float percent = ScoobsRiptideItem.cooldownPercent(player, stack);
            if (percent <= 0F) {
                return;
            }
            if (percent > 1F) {
                percent = 1F;
            }

            Object graphics = invokeNoArg(event, "getGuiGraphics");
            Object window = invokeNoArg(event, "getWindow");
            if (graphics == null || window == null) {
                return;
            }

            int width = intValue(invokeNoArg(window, "m_85445_", "getGuiScaledWidth"), 0);
            int height = intValue(invokeNoArg(window, "m_85446_", "getGuiScaledHeight"), 0);
            if (width <= 0 || height <= 0) {
                return;
            }

            int selected = selectedSlot(player);
            if (selected < 0 || selected > 8) {
                selected = 0;
            }

            // Slots are 20 pixels apart starting 90 left of centre, inset by 2; e.g. width 320 and
            // slot 3 give x0 = 160 - 90 + 60 + 2 = 132 and x1 = 148.
            int x0 = width / 2 - 90 + selected * 20 + 2;
            // The bar is bottom-aligned: y0 drops by the unfinished share, and because floor(16(1
            // - p)) + ceil(16p) is always 16, y1 always lands on height - 3. E.g. height 240 and p
            // = 0.25 give y0 = 221 + 12 = 233 and y1 = 237.
            int y0 = height - 19 + (int) Math.floor(16F * (1F - percent));
            int x1 = x0 + 16;
            int y1 = y0 + (int) Math.ceil(16F * percent);
            fill(graphics, x0, y0, x1, y1, Integer.MAX_VALUE);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns true when getOverlay gives null or anything throws, so in those cases the bar draws
     * after every overlay rather than only after the hotbar.
     */
    private static boolean isHotbarOverlay(Object event) {
        try {
            Object overlay = invokeNoArg(event, "getOverlay");
            if (overlay == null) {
                return true;
            }
            Object id = invokeNoArg(overlay, "id", "getId");
            // Without an id, the overlay's own string form is searched; the test is a
            // case-insensitive substring match.
            String value = String.valueOf(id != null ? id : overlay);
            return value.toLowerCase().contains("hotbar");
        } catch (Throwable ignored) {
            return true;
        }
    }

    private static boolean isRyzesRavagerStack(Object stack) throws Exception {
        if (stack == null) {
            return false;
        }
        Object item = invokeNoArg(stack, "m_41720_", "getItem");
        return item != null && ScoobsRiptideItem.class.getName().equals(item.getClass().getName());
    }

    private static int selectedSlot(Object player) {
        try {
            Object inventory = invokeNoArg(player, "m_150109_", "getInventory");
            Object value = getField(inventory, "f_35977_", "selected");
            return intValue(value, 0);
        } catch (Throwable ignored) {
            return 0;
        }
    }

    /**
     * Calls the static no-argument m_91087_, or getInstance if that is absent, with a null target;
     * returns null if neither exists.
     */
    private static Object minecraft() throws Exception {
        Class<?> cls = Class.forName("net.minecraft.client.Minecraft");
        Method method = findMethod(cls, "m_91087_", 0);
        if (method == null) {
            method = findMethod(cls, "getInstance", 0);
        }
        if (method == null) {
            return null;
        }
        method.setAccessible(true);
        return method.invoke(null);
    }

    /**
     * Calls the first zero-parameter method found, trying names in order; a null target or a name
     * matching nothing yields null instead of an exception.
     */
    private static Object invokeNoArg(Object target, String... names) throws Exception {
        if (target == null) {
            return null;
        }
        Class<?> cls = target.getClass();
        for (String name : names) {
            Method method = findMethod(cls, name, 0);
            if (method != null) {
                method.setAccessible(true);
                return method.invoke(target);
            }
        }
        return null;
    }

    /**
     * Each class from the runtime type upward is checked for all names before moving to its
     * superclass; the first declared field found is read, or null if none match.
     */
    private static Object getField(Object target, String... names) throws Exception {
        if (target == null) {
            return null;
        }
        Class<?> cls = target.getClass();
        while (cls != null) {
            for (String name : names) {
                try {
                    Field field = cls.getDeclaredField(name);
                    field.setAccessible(true);
                    return field.get(target);
                } catch (NoSuchFieldException ignored) {
                }
            }
            cls = cls.getSuperclass();
        }
        return null;
    }

    private static void fill(Object graphics, int x0, int y0, int x1, int y1, int color) throws Exception {
        // Only a method taking exactly five int parameters qualifies; if neither name fits,
        // nothing is drawn.
        Method method = findFiveIntMethod(graphics.getClass(), "m_280509_");
        if (method == null) {
            method = findFiveIntMethod(graphics.getClass(), "fill");
        }
        if (method == null) {
            return;
        }
        method.setAccessible(true);
        method.invoke(graphics, x0, y0, x1, y1, color);
    }

    /**
     * The hierarchy walk over declared methods reaches non-public ones; the later public-method
     * pass also covers interface methods that walk skips.
     */
    private static Method findFiveIntMethod(Class<?> cls, String name) {
        Class<?> current = cls;
        while (current != null) {
            for (Method method : current.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == 5 && allIntParams(method)) {
                    return method;
                }
            }
            current = current.getSuperclass();
        }
        for (Method method : cls.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == 5 && allIntParams(method)) {
                return method;
            }
        }
        return null;
    }

    private static boolean allIntParams(Method method) {
        for (Class<?> type : method.getParameterTypes()) {
            if (type != int.class) {
                return false;
            }
        }
        return true;
    }

    /**
     * Matches by name and parameter count only, so with overloads of equal count the result
     * depends on reflection's listing order.
     */
    private static Method findMethod(Class<?> cls, String name, int parameters) {
        Class<?> current = cls;
        while (current != null) {
            for (Method method : current.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == parameters) {
                    return method;
                }
            }
            current = current.getSuperclass();
        }
        for (Method method : cls.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == parameters) {
                return method;
            }
        }
        return null;
    }

    private static int intValue(Object value, int def) {
        // Null and non-numbers give the default; other numbers are truncated by intValue.
        return value instanceof Number ? ((Number) value).intValue() : def;
    }
}
