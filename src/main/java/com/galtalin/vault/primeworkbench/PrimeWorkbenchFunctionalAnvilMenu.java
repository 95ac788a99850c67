/*
 * Extends AnvilMenu with the caller's ContainerLevelAccess and makes m_6875_ return true for every
 * player, so that check never closes the menu.
 */
package com.galtalin.vault.primeworkbench;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;

public final class PrimeWorkbenchFunctionalAnvilMenu extends AnvilMenu {
   public PrimeWorkbenchFunctionalAnvilMenu(int windowId, Inventory inventory, ContainerLevelAccess access) {
      super(windowId, inventory, access);
   }

   public boolean m_6875_(Player player) {
      return true;
   }
}
