/*
 * Holds a level and position and builds a new PrimeWorkbenchBrewingMenu from them on each m_7208_
 * call, so every menu it makes reaches the same saved brewing state for that position.
 */
package com.galtalin.vault.primeworkbench;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuConstructor;
import net.minecraft.world.level.Level;

public final class PrimeWorkbenchBrewingMenuConstructor implements MenuConstructor {
   private final Level level;
   private final BlockPos pos;

   public PrimeWorkbenchBrewingMenuConstructor(Level level, BlockPos pos) {
      this.level = level;
      this.pos = pos;
   }

   public AbstractContainerMenu m_7208_(int windowId, Inventory inventory, Player player) {
      return new PrimeWorkbenchBrewingMenu(windowId, inventory, this.level, this.pos);
   }
}
