/*
 * Adds mouse-dragged scrollbars to the fabricator screen, reading and writing the screen's private
 * fields and methods by reflection. A left click builds the visible tracks, picks the one under
 * the pointer, records a Drag for that screen and jumps the offset at once. Later drag calls
 * recompute the offset from the pointer, and release ends it. Each new offset goes into both the
 * screen field and the FabricatorScreenState field of the same name, so the field names must exist
 * in both.
 */
package com.galtalin.vault.fabricator;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Drag-capable Fabricator scrollbars, driven reflectively against the Fabricator screen.
 */
public final class FabricatorScrollbars {
    /**
     * thumb is the thumb height in pixels; maximum is the largest offset, total minus visible.
     */
    private record Track(String field, int x, int y, int height, int thumb, int maximum) {}
    private record Drag(Track track, double grabOffset) {}
    /**
     * One active drag per screen, dropped on release or when the screen is collected.
     */
    private static final Map<Object, Drag> DRAGS = new WeakHashMap<>();

    /**
     * Searches the class and then each superclass, so fields inherited by the screen are found.
     */
    private static Field field(Object screen, String name) {
        Class<?> type = screen.getClass();
        while (type != null) {
            try { var f = type.getDeclaredField(name); f.setAccessible(true); return f; }
            catch (NoSuchFieldException ignored) { type = type.getSuperclass(); }
        }
        throw new IllegalStateException(name);
    }

    private static Object get(Object screen, String name) {
        try { return field(screen, name).get(screen); } catch (Exception e) { throw new IllegalStateException(e); }
    }

    /**
     * Takes the first declared method with the given name and argument count, checking subclasses
     * first; parameter types are not compared.
     */
    private static Object call(Object screen, String name, Object... arguments) {
        Class<?> type = screen.getClass();
        while (type != null) {
            for (Method method : type.getDeclaredMethods()) {
                if (!method.getName().equals(name) || method.getParameterCount() != arguments.length) continue;
                try { method.setAccessible(true); return method.invoke(screen, arguments); }
                catch (Exception e) { throw new IllegalStateException(e); }
            }
            type = type.getSuperclass();
        }
        throw new IllegalStateException(name);
    }

    /**
     * Returns null when everything fits, meaning no scrollbar; for total 20, visible 13 and height
     * 259 the thumb is max(16, 259 * 13 / 20 = 168) = 168 and maximum is 7.
     */
    private static Track track(String field, int x, int y, int height, int total, int visible, int minimum) {
        return total > visible
                ? new Track(field, x, y, height, Math.max(minimum, height * visible / total), total - visible)
                : null;
    }

    @SuppressWarnings("unchecked")
    private static int requirements(Object screen) {
        var menu = get(screen, "f_97732_");
        try {
            Class<?> util = Class.forName("com.galtalin.vault.fabricator.FabricatorRecipeUtil");
            Object recipe = null;
            for (Method method : util.getDeclaredMethods()) {
                if (method.getName().equals("byIndex")) {
                    recipe = method.invoke(null, call(screen, "level"), call(menu, "getSelectedRecipe"));
                    break;
                }
            }
            if (recipe == null) return 0;
            var requirements = (Map<?, ?>) call(screen, "requirements", recipe, call(menu, "getCraftBatches"));
            return requirements.size();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean click(Object screen, double mouseX, double mouseY, int button) {
        if (button != 0) return false;

        call(screen, "updateUiTransform");
        double x = (double) call(screen, "toLocalX", mouseX);
        double y = (double) call(screen, "toLocalY", mouseY);
        List<Track> tracks = new ArrayList<>();
        if ((boolean) get(screen, "modDropdownOpen")) {
            var mods = (List<?>) get(screen, "modChoices");
            // With 20 mods the track is 12 * 14 - 2 = 166 pixels tall, the thumb is 166 * 12 / 20
            // = 99, and maximum is 8.
            tracks.add(track("modDropdownScroll", 182, 59, Math.min(12, mods.size()) * 14 - 2,
                    mods.size(), Math.min(12, mods.size()), 12));
        } else {
            tracks.add(track("scroll", 184, 62, 259, ((List<?>) call(screen, "choices")).size(), 13, 16));
        }
        // Requirements are only looked up when the pointer is at x 546 or more.
        if (x >= 548 - 2) tracks.add(track("reqScroll", 548, 30, 141, requirements(screen), 6, 14));

        Iterator<Track> iterator = tracks.iterator();
        while (iterator.hasNext()) {
            Track track = iterator.next();
            // Null tracks are skipped; each hit zone runs from 2 pixels left of the track to 3
            // pixels right of it, over the track's full height.
            if (track == null || x < track.x - 2 || x >= track.x + 4
                    || y < track.y || y >= track.y + track.height) continue;
            var offset = (int) get(screen, track.field);
            // The stored offset is clamped to 0..maximum before it is turned into a thumb top, so
            // a stale offset still places the thumb inside the track.
            double thumbY = track.y + (track.height - track.thumb)
                    * Math.max(0, Math.min(offset, track.maximum)) / (double) track.maximum;
            // A press on the thumb keeps the grabbed point under the pointer, while a press
            // elsewhere centres the thumb there.
            double grabOffset = y >= thumbY && y < thumbY + track.thumb ? y - thumbY : track.thumb / 2.0;
            DRAGS.put(screen, new Drag(track, grabOffset));
            // Applying the position on the press makes a click on the bare track jump at once,
            // before any drag event.
            update(screen, y);
            return true;
        }

        return false;
    }

    /**
     * Expects a Drag for this screen; click records one before calling here.
     */
    private static void update(Object screen, double y) {
        Drag drag = DRAGS.get(screen);
        Track track = drag.track;
        int value = position(y, track.y, track.height, track.thumb, track.maximum, drag.grabOffset);
        try {
            field(screen, track.field).setInt(screen, value);
            var stateField = Class.forName("com.galtalin.vault.fabricator.FabricatorScreenState").getDeclaredField(track.field);
            stateField.setAccessible(true);
            stateField.setInt(null, value);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Maps the pointer to the top edge of the thumb. The grabbed point keeps its distance
     * from the top edge, so grabbing the middle keeps the thumb centered under the pointer.
     */
    public static int position(double y, int y0, int height, int thumb, int maximum, double grabOffset) {
        // Clamping range to at least 1 avoids dividing by zero when the thumb fills the track; for
        // y0 62, height 259, thumb 168, maximum 7, grabOffset 84 and y 200, range is 91 and (200 -
        // 62 - 84) * 7 / 91 rounds to 4.
        int range = Math.max(1, height - thumb);
        return Math.max(0, Math.min(maximum, (int) Math.round((y - y0 - grabOffset) * maximum / range)));
    }

    public static boolean drag(Object screen, double mouseX, double mouseY, int button) {
        // Drag events are consumed only while a press has started a drag on this screen.
        if (button != 0 || !DRAGS.containsKey(screen)) return false;
        call(screen, "updateUiTransform");
        update(screen, (double) call(screen, "toLocalY", mouseY));
        return true;
    }

    public static boolean release(Object screen, int button) {
        // Reports true only when a drag was actually in progress.
        return button == 0 && DRAGS.remove(screen) != null;
    }
}
