/*
 * Drops three fixed mod ids from a list of mod objects, reading each object's id by reflection and
 * keeping everything else in its original order.
 */
package com.galtalin.vault.fabricator;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Filters host/internal mods out of a mod list. */
public final class FabricatorModFilter {

    private FabricatorModFilter() {}

    /** Returns an unmodifiable copy with host mods removed; null or empty input is returned as is. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static List filter(List input) {
        // This branch returns the input list itself rather than an unmodifiable copy.
        if (input == null || input.isEmpty()) return input;
        ArrayList kept = new ArrayList(input.size());
        for (Object mod : input) {
            String id = idOf(mod);
            // An object whose id cannot be read gives null and is kept.
            if ("arctanias_vault".equals(id)
                    || "forge".equals(id)
                    || "galtalin_display_case".equals(id)) {
                continue;
            }
            kept.add(mod);
        }
        return Collections.unmodifiableList(kept);
    }

    private static String idOf(Object mod) {
        if (mod == null) return null;
        try {
            // getDeclaredField searches only the object's own class, so an id field declared on a
            // superclass is not found and that mod is kept.
            Field field = mod.getClass().getDeclaredField("id");
            field.setAccessible(true);
            Object value = field.get(mod);
            return value == null ? null : value.toString();
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
