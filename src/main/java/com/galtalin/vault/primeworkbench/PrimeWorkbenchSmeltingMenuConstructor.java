/*
 * Builds smelting menus for one fixed level and position: each m_7208_ call creates a new
 * PrimeWorkbenchSmeltingMenu with the given container id and inventory, and that menu picks up the
 * state shared at the position.
 */
package com.galtalin.vault.primeworkbench;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuConstructor;
import net.minecraft.world.level.Level;

public final class PrimeWorkbenchSmeltingMenuConstructor implements MenuConstructor {
    private final Level level;
    private final BlockPos pos;

    public PrimeWorkbenchSmeltingMenuConstructor(Level level, BlockPos pos) {
        this.level = level;
        this.pos = pos;
    }

    @Override
    public AbstractContainerMenu m_7208_(int containerId, Inventory inventory, Player player) {
        return new PrimeWorkbenchSmeltingMenu(containerId, inventory, level, pos);
    }
}
