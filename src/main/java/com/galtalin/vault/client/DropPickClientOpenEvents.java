/*
 * Has no effect: onInteractionKey returns without touching the event, and
 * shouldOpenDropPickMenuFromInput always returns false.
 */
package com.galtalin.vault.client;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.InputEvent;

public final class DropPickClientOpenEvents {
    private DropPickClientOpenEvents() {
    }

    public static void onInteractionKey(InputEvent.InteractionKeyMappingTriggered event) {
        return;
    }

    private static boolean shouldOpenDropPickMenuFromInput(ItemStack stack, LocalPlayer player) {
        return false;
    }
}
