/*
 * Opens the anvil menu for a workbench position on the server and returns without doing anything
 * for a player that is not a ServerPlayer. The screen title is built from the key passed to
 * Component.m_237115_.
 */
package com.galtalin.vault.primeworkbench;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

public final class PrimeWorkbenchAnvilOpener {
    private PrimeWorkbenchAnvilOpener() {
    }

    public static void open(Player player, Level level, BlockPos pos) {
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }

        SimpleMenuProvider provider = new SimpleMenuProvider(
                new PrimeWorkbenchAnvilMenuConstructor(level, pos),
                Component.m_237115_("container.repair")
        );

        NetworkHooks.openScreen(serverPlayer, provider);
    }
}
