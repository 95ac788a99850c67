/*
 * Opens the crafting menu for a player at a position: only a ServerPlayer gets a screen, sent
 * through Forge's NetworkHooks with the container.crafting translation key as title, and for any
 * other Player the call does nothing.
 */
package com.galtalin.vault.primeworkbench;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

public final class PrimeWorkbenchCraftingOpener {
   private PrimeWorkbenchCraftingOpener() {
   }

   public static void open(Player player, Level level, BlockPos pos) {
      if (player instanceof ServerPlayer serverPlayer) {
         SimpleMenuProvider provider = new SimpleMenuProvider(
            new PrimeWorkbenchCraftingMenuConstructor(level, pos), Component.m_237115_("container.crafting")
         );
         NetworkHooks.openScreen(serverPlayer, provider);
      }
   }
}
