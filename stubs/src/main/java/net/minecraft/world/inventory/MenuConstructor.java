// Stand-in for the host class net.minecraft.world.inventory.MenuConstructor: a plain replacement, not the original.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

/** Builds the server-side menu when a container is opened. */
@FunctionalInterface
public interface MenuConstructor {
    // createMenu
    AbstractContainerMenu m_7208_(int containerId, Inventory inventory, Player player);
}
