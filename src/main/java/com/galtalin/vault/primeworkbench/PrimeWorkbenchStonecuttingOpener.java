/*
 * Opens the stonecutter menu at a position for a server-side player. A SimpleMenuProvider wraps a
 * PrimeWorkbenchStonecuttingMenuConstructor for that level and position, titled with
 * "container.stonecutter", and NetworkHooks.openScreen shows it. Any Player that is not a
 * ServerPlayer is ignored.
 */
package com.galtalin.vault.primeworkbench;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

public final class PrimeWorkbenchStonecuttingOpener {
    private PrimeWorkbenchStonecuttingOpener() {
    }

    public static void open(Player player, Level level, BlockPos pos) {
        if (!(player instanceof ServerPlayer serverPlayer)) return;

        SimpleMenuProvider provider = new SimpleMenuProvider(
                new PrimeWorkbenchStonecuttingMenuConstructor(level, pos),
                Component.m_237115_("container.stonecutter")
        );

        NetworkHooks.openScreen(serverPlayer, provider);
    }
}
