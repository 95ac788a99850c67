/*
 * Subscribes to right-click-item and right-click-block events at the highest priority, including
 * events that are already canceled, but every handler and the helper have empty bodies.
 * Registering the class therefore changes no interaction; the menu is opened only through the
 * item's own use methods.
 */
package com.galtalin.vault.item;

import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "arctanias_vault", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DropPickOpenEvents {
    private DropPickOpenEvents() {
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        // Intentionally empty. The menu is opened from DropPickItem#m_7203_ / #m_6225_.
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Intentionally empty. Block right-clicks are not intercepted.
    }

    private static void openFromInteraction(PlayerInteractEvent event) {
        // Intentionally empty.
    }
}
