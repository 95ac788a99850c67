/*
 * Draws a cooldown shade over the selected hotbar slot on the client while the main-hand item is a
 * RyzesRavagerItem whose cooldown is still running. After each GUI overlay renders, the handler
 * reaches the player, the held stack, the window size and the graphics object entirely through
 * reflection. invokeNoArg and getField try each given name in turn, and fill looks for a method
 * taking five ints. The shade's height comes from RyzesRavagerCooldownRuntime.cooldownPercent and
 * sits at the bottom of the 16-pixel slot icon. Any lookup failure or exception skips that frame's
 * draw without an error.
 */
package com.galtalin.arctanianarmor;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.world.item.Item;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registered on the Forge event bus for the client dist only, so the handler is never subscribed
 * on a dedicated server.
 */
@Mod.EventBusSubscriber(modid = "arctanias_vault", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class RyzesRavagerCooldownHooks {

    private RyzesRavagerCooldownHooks() {
    }

    @SubscribeEvent
    public static void onRenderHotbar(RenderGuiOverlayEvent.Post event) {
        renderRavagerCooldownOverlay(event);
    }

    /**
     * The event is handled as a plain Object, so every access below is reflective. Each step
     * returns early on null or out-of-range values, and the catch swallows any failure, so a
     * mismatch only drops the shade for that frame.
     */
    private static void renderRavagerCooldownOverlay(Object event) {
        try {
            if (!isHotbarOverlay(event)) {
                return;
            }

            Object minecraft = minecraft();
            // When minecraft() returns null, getField also returns null, and the player check
            // below ends the draw.
            Object player = getField(minecraft, "f_91074_", "player");
            if (player == null) {
                return;
            }

            Object mainHand = invokeNoArg(player, "m_21205_", "getMainHandItem");
            if (!isRyzesRavagerStack(mainHand)) {
                return;
            }

            // The fraction of the cooldown still left is near 1 just after it starts and falls
            // toward 0. A value of 0 or less means there is no cooldown, so nothing is drawn.
            float percent = RyzesRavagerCooldownRuntime.cooldownPercent(player, mainHand);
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

            // A missing method or a non-numeric result becomes 0 through intValue, and the size
            // check below then stops the draw.
            int screenWidth = intValue(invokeNoArg(window, "m_85445_", "getGuiScaledWidth"), 0);
            int screenHeight = intValue(invokeNoArg(window, "m_85446_", "getGuiScaledHeight"), 0);
            if (screenWidth <= 0 || screenHeight <= 0) {
                return;
            }

            int selected = selectedSlot(player);
            // Only slots 0 to 8 have a place in the position math below. Any other index draws
            // over the first slot instead.
            if (selected < 0 || selected > 8) {
                selected = 0;
            }

            // Each slot is 20 pixels wide, starting 90 left of the centre, plus a 2-pixel inset.
            // With a width of 320 and slot 3, x1 = 160 - 90 + 60 + 2 = 132 and x2 = 148.
            int x1 = screenWidth / 2 - 90 + selected * 20 + 2;
            int iconTop = screenHeight - 19;
            // The top edge drops as percent falls, so the shade covers only the bottom part of the
            // icon. With a height of 240 and percent 0.25, iconTop = 221, y1 = 221 + 12 = 233 and
            // y2 = 233 + 4 = 237.
            int y1 = iconTop + (int)Math.floor((1F - percent) * 16F);
            int x2 = x1 + 16;
            int y2 = y1 + (int)Math.ceil(16F * percent);
            // White at alpha 0x7F, about half transparent.
            int overlayColor = 0x7FFFFFFF;

            fill(graphics, x1, y1, x2, y2, overlayColor);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns true when the lowercased overlay id contains "hotbar". If the id is null, the
     * overlay's own string form is checked instead. Any exception counts as a hotbar overlay, so
     * the draw is attempted rather than skipped.
     */
    private static boolean isHotbarOverlay(Object event) {
        try {
            Object overlay = invokeNoArg(event, "getOverlay");
            if (overlay == null) {
                // No overlay reported: draw the bar anyway.
                return true;
            }
            Object id = invokeNoArg(overlay, "id", "getId");
            String text = String.valueOf(id != null ? id : overlay).toLowerCase();
            return text.contains("hotbar");
        } catch (Throwable ignored) {
            return true;
        }
    }

    /**
     * Compares the exact runtime class name of the stack's item, so a subclass of RyzesRavagerItem
     * does not match.
     */
    private static boolean isRyzesRavagerStack(Object stack) throws Exception {
        if (stack == null) {
            return false;
        }
        Object item = invokeNoArg(stack, "m_41720_", "getItem");
        if (item == null) {
            return false;
        }
        return "com.galtalin.arctanianarmor.RyzesRavagerItem".equals(item.getClass().getName());
    }

    /**
     * Any failure, or a selected value that is not a Number, yields slot 0.
     */
    private static int selectedSlot(Object player) {
        try {
            Object inventory = invokeNoArg(player, "m_150109_", "getInventory");
            Object selected = getField(inventory, "f_35977_", "selected");
            return intValue(selected, 0);
        } catch (Throwable ignored) {
            return 0;
        }
    }

    /**
     * Calls a static no-argument accessor found under either name, using a null receiver. Returns
     * null when neither name exists.
     */
    private static Object minecraft() throws Exception {
        Class<?> minecraftClass = Class.forName("net.minecraft.client.Minecraft");
        Method method = findMethod(minecraftClass, "m_91087_", 0);
        if (method == null) {
            method = findMethod(minecraftClass, "getInstance", 0);
        }
        if (method == null) {
            return null;
        }
        method.setAccessible(true);
        return method.invoke(null);
    }

    /**
     * Calls the first zero-parameter method matching the names in the given order. Returns null
     * for a null target or when nothing matches; exceptions thrown by the call itself propagate.
     */
    private static Object invokeNoArg(Object target, String... names) throws Exception {
        if (target == null) {
            return null;
        }
        Class<?> type = target.getClass();
        for (String name : names) {
            Method method = findMethod(type, name, 0);
            if (method != null) {
                method.setAccessible(true);
                return method.invoke(target);
            }
        }
        return null;
    }

    /**
     * Climbs from the target's class through its superclasses and tries every name at each level.
     * A field on a subclass therefore wins over one higher up, and the result is null when no
     * class has any of the names.
     */
    private static Object getField(Object target, String... names) throws Exception {
        if (target == null) {
            return null;
        }
        Class<?> type = target.getClass();
        while (type != null) {
            for (String name : names) {
                try {
                    Field field = type.getDeclaredField(name);
                    field.setAccessible(true);
                    return field.get(target);
                } catch (NoSuchFieldException ignored) {
                }
            }
            type = type.getSuperclass();
        }
        return null;
    }

    /**
     * Prefers the five-int method m_280509_, then fill, and draws nothing if neither exists. The
     * boxed Integer arguments are unboxed by invoke to match the int parameters.
     */
    private static void fill(Object graphics, int x1, int y1, int x2, int y2, int color) throws Exception {
        Method method = findFiveIntMethod(graphics.getClass(), "m_280509_");
        if (method == null) {
            method = findFiveIntMethod(graphics.getClass(), "fill");
        }
        if (method == null) {
            return;
        }
        method.setAccessible(true);
        method.invoke(graphics, x1, y1, x2, y2, color);
    }

    /**
     * Unlike findMethod, this requires all five parameters to be int, so same-named overloads with
     * other types are passed over. Declared methods up the superclass chain are searched first,
     * then public methods, which also cover inherited interface methods.
     */
    private static Method findFiveIntMethod(Class<?> type, String name) {
        Class<?> current = type;
        while (current != null) {
            for (Method method : current.getDeclaredMethods()) {
                if (!method.getName().equals(name) || method.getParameterCount() != 5) {
                    continue;
                }
                if (allIntParams(method)) {
                    return method;
                }
            }
            current = current.getSuperclass();
        }

        for (Method method : type.getMethods()) {
            if (!method.getName().equals(name) || method.getParameterCount() != 5) {
                continue;
            }
            if (allIntParams(method)) {
                return method;
            }
        }
        return null;
    }

    private static boolean allIntParams(Method method) {
        for (Class<?> parameter : method.getParameterTypes()) {
            if (parameter != int.class) {
                return false;
            }
        }
        return true;
    }

    /**
     * Matches on name and parameter count only and returns the first hit. Parameter types are
     * never checked.
     */
    private static Method findMethod(Class<?> type, String name, int parameterCount) {
        Class<?> current = type;
        while (current != null) {
            for (Method method : current.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == parameterCount) {
                    return method;
                }
            }
            current = current.getSuperclass();
        }

        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == parameterCount) {
                return method;
            }
        }
        return null;
    }

    /**
     * Null or non-numeric values give the fallback, and numbers are truncated by Number.intValue.
     */
    private static int intValue(Object value, int fallback) {
        return value instanceof Number ? ((Number)value).intValue() : fallback;
    }

    private static final class UseState {
        final Item item;
        final boolean orbMode;
        int ticks;

        UseState(Item item, boolean orbMode) {
            this.item = item;
            this.orbMode = orbMode;
            this.ticks = 0;
        }
    }
}
