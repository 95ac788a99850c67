/*
 * Holds a position and a starting mode and builds a new PrimeWorkbenchMenu from them on each
 * m_7208_ call; the menu, not this class, clamps the mode into 0 to 4.
 */
package com.galtalin.vault.primeworkbench;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuConstructor;

public final class PrimeWorkbenchMenuConstructor implements MenuConstructor {
   private final BlockPos pos;
   private final int mode;

   public PrimeWorkbenchMenuConstructor(BlockPos pos, int mode) {
      this.pos = pos;
      this.mode = mode;
   }

   public AbstractContainerMenu m_7208_(int windowId, Inventory inventory, Player player) {
      return new PrimeWorkbenchMenu(windowId, inventory, this.pos, this.mode);
   }
}
