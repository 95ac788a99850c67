/*
 * Produces the label shown for a rift point row by reading the saved point name from the stack
 * through reflection. Invalid slots, locked slots and non-ItemStack objects all show Empty Rift
 * Point.
 */
package com.galtalin.vault.riftlantern;

import java.lang.reflect.Method;

public final class RiftLanternRowNameHelper {

    private RiftLanternRowNameHelper() {
    }

    public static String baseName(Object stackObject, int slot, boolean unlocked) {
        if (stackObject == null || slot < 0 || slot >= 6) {
            return "Empty Rift Point";
        }

        if (!unlocked) {
            return "Empty Rift Point";
        }

        try {
            ClassLoader loader = RiftLanternRowNameHelper.class.getClassLoader();

            Class<?> riftDataClass = Class.forName(
                "com.galtalin.vault.riftlantern.RiftLanternData",
                false,
                loader
            );

            Class<?> itemStackClass = Class.forName(
                "net.minecraft.world.item.ItemStack",
                false,
                loader
            );

            if (!itemStackClass.isInstance(stackObject)) {
                return "Empty Rift Point";
            }

            Method pointName = riftDataClass.getMethod("pointName", itemStackClass, int.class);
            Object raw = pointName.invoke(null, stackObject, slot);

            String name = raw == null ? "" : String.valueOf(raw).trim();

            // An empty or missing name falls back to the slot number, so slot 0 shows Rift Point
            // 1; longer names are cut to 32 characters.
            if (name.isEmpty()) {
                return "Rift Point " + (slot + 1);
            }

            if (name.length() > 32) {
                name = name.substring(0, 32);
            }

            return name;

        } catch (Throwable ignored) {
            // Unlike the early returns, a reflection failure yields the numbered default rather
            // than Empty Rift Point.
            return "Rift Point " + (slot + 1);
        }
    }
}
