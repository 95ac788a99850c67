/*
 * Writes a new display name into a saved rift point on an item stack, reaching RiftLanternData,
 * ItemStack and CompoundTag through reflection on each call. rename writes only when the slot is
 * in 0 to 5, the object is an ItemStack and a point is saved there, and clean supplies the
 * trimmed, capped name.
 */
package com.galtalin.vault.riftlantern;

import java.lang.reflect.Method;

public final class RiftLanternRenameHelper {

    private RiftLanternRenameHelper() {
    }

    public static void rename(Object stackObject, int slot, String newNameRaw) {
        // Any failure, such as a class or method that cannot be found, is swallowed and leaves the
        // stack unchanged.
        try {
            if (stackObject == null || slot < 0 || slot >= 6) {
                return;
            }

            ClassLoader loader = RiftLanternRenameHelper.class.getClassLoader();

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

            Class<?> compoundTagClass = Class.forName(
                "net.minecraft.nbt.CompoundTag",
                false,
                loader
            );

            if (!itemStackClass.isInstance(stackObject)) {
                return;
            }

            Method hasPoint = riftDataClass.getMethod("hasPoint", itemStackClass, int.class);
            Object hasPointResult = hasPoint.invoke(null, stackObject, slot);

            // A non-Boolean or false result means no point is saved in that slot, so an empty slot
            // is never given a name.
            if (!(hasPointResult instanceof Boolean) || !((Boolean) hasPointResult)) {
                return;
            }

            Method pointTag = riftDataClass.getMethod("pointTag", itemStackClass, int.class);
            Object tag = pointTag.invoke(null, stackObject, slot);

            String safeName = clean(newNameRaw, slot);

            Method putString = compoundTagClass.getMethod("m_128359_", String.class, String.class);
            putString.invoke(tag, "Name", safeName);

        } catch (Throwable ignored) {
        }
    }

    public static String clean(String raw, int slot) {
        String cleaned = raw == null ? "" : raw.trim();

        if (cleaned.isEmpty()) {
            // Blank input gets a numbered default, so slot 2 becomes Rift Point 3; the
            // 32-character cap is applied after that.
            cleaned = "Rift Point " + (slot + 1);
        }

        if (cleaned.length() > 32) {
            cleaned = cleaned.substring(0, 32);
        }

        return cleaned;
    }
}
