/*
 * Detects double clicks on a row from per-screen click timing, and builds the row label shown
 * while a name is typed inline.
 */
package com.galtalin.vault.riftlantern;

import java.util.WeakHashMap;

public final class RiftLanternScreenEditHelper {
    /**
     * Weak keys let a screen's state be dropped once the screen object is garbage collected.
     */
    private static final WeakHashMap<Object, RiftLanternScreenEditState> STATES = new WeakHashMap<Object, RiftLanternScreenEditState>();
    private static final long DOUBLE_CLICK_MS = 375L;

    private RiftLanternScreenEditHelper() {}

    public static boolean isDoubleClick(Object screen, int row) {
        long now = System.currentTimeMillis();
        RiftLanternScreenEditState state = STATES.get(screen);

        if (state == null) {
            state = new RiftLanternScreenEditState();
            STATES.put(screen, state);
        }

        boolean doubleClick = state.lastClickRow == row && now - state.lastClickAt <= DOUBLE_CLICK_MS;

        // State updates on every call, so clicks at 1000 ms and then 1300 ms on one row make a
        // double click, and a third at 1500 ms counts again.
        state.lastClickRow = row;
        state.lastClickAt = now;

        return doubleClick;
    }

    public static String rowLabel(String fallbackLabel, int row, int editingSlot, boolean saveCurrentActive, String inlineInput) {
        boolean activeThisRow = saveCurrentActive && row == editingSlot;

        if (!activeThisRow) {
            return fallbackLabel;
        }

        // The cursor blinks every 400 ms: at 1200 ms the bucket is 3, which is odd, so no
        // underscore is shown.
        long blinkBucket = System.currentTimeMillis() / 400L;
        String cursor = (blinkBucket % 2L == 0L) ? "_" : "";

        return (row + 1) + ". " + clean(inlineInput) + cursor;
    }

    private static String clean(String raw) {
        if (raw == null) return "";

        String cleaned = raw.trim();

        if (cleaned.length() > 32) {
            cleaned = cleaned.substring(0, 32);
        }

        return cleaned;
    }
}
