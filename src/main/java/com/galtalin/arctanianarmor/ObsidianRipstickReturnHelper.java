/*
 * Puts a one-item copy of a returned stack back into a player's inventory. restore tries the empty
 * hotbar slot nearest inventory.f_35977_, then the first empty slot from 9 to 35, and only if both
 * searches return -1 passes the copy to player.m_36176_. Both searches share isEmpty, which also
 * counts a null slot as empty.
 */
package com.galtalin.arctanianarmor;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class ObsidianRipstickReturnHelper {
    private ObsidianRipstickReturnHelper() {
    }

    public static void restore(Player player, InteractionHand hand, ItemStack returnedStack) {
        // A null player or stack, or a stack for which m_41619_ is true, leaves the inventory
        // untouched.
        if (player == null || returnedStack == null || returnedStack.m_41619_()) {
            return;
        }

        ItemStack restored = returnedStack.m_41777_();
        restored.m_41764_(1);

        Inventory inventory = player.m_150109_();
        int nearestHotbarSlot = nearestEmptyHotbarSlot(inventory, inventory.f_35977_);
        if (nearestHotbarSlot >= 0) {
            inventory.m_6836_(nearestHotbarSlot, restored);
            return;
        }

        int firstInventorySlot = firstEmptyInventorySlot(inventory);
        if (firstInventorySlot >= 0) {
            inventory.m_6836_(firstInventorySlot, restored);
            return;
        }

        player.m_36176_(restored, false);
    }

    private static int nearestEmptyHotbarSlot(Inventory inventory, int selectedSlot) {
        // A selected index outside 0..8 is treated as 0. Slots are then tried outward from it,
        // lower side first: with 4 selected the order is 4, 3, 5, 2, 6, 1, 7, 0, 8, and the
        // radius-0 step checks the centre only once.
        int clampedSelected = selectedSlot < 0 || selectedSlot > 8 ? 0 : selectedSlot;

        for (int radius = 0; radius < 9; radius++) {
            int lower = clampedSelected - radius;
            if (lower >= 0 && lower < 9 && isEmpty(inventory, lower)) {
                return lower;
            }

            int upper = clampedSelected + radius;
            if (radius != 0 && upper >= 0 && upper < 9 && isEmpty(inventory, upper)) {
                return upper;
            }
        }

        return -1;
    }

    private static int firstEmptyInventorySlot(Inventory inventory) {
        for (int slot = 9; slot < 36; slot++) {
            if (isEmpty(inventory, slot)) {
                return slot;
            }
        }
        return -1;
    }

    private static boolean isEmpty(Inventory inventory, int slot) {
        ItemStack existing = inventory.m_8020_(slot);
        return existing == null || existing.m_41619_();
    }
}
