/*
 * Closes the rift of the lantern a server player holds and tells that player which point it led
 * to. The main hand is checked first, and the off hand is used only when the main hand holds no
 * lantern. With no lantern in either hand, or no active point, nothing happens.
 */
package com.galtalin.vault.riftlantern;

import com.galtalin.vault.item.RiftLanternItem;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

public final class RiftLanternCloseMessage {
   private RiftLanternCloseMessage() {
   }

   public static void close(ServerPlayer player) {
      if (player != null) {
         ItemStack stack = player.m_21120_(InteractionHand.MAIN_HAND);
         if (!(stack.m_41720_() instanceof RiftLanternItem)) {
            stack = player.m_21120_(InteractionHand.OFF_HAND);
         }

         if (stack.m_41720_() instanceof RiftLanternItem) {
            int active = RiftLanternData.active(stack);
            if (active < 0) {
               return;
            }

            // The name is read before the rift is closed. With no active point, active is -1 and
            // there is nothing to close.
            String targetName = RiftLanternData.pointName(stack, active);
            RiftLanternPortalLogic.close(stack);
            // pointName already replaces an empty name, but a whitespace-only name gets through
            // and is shown as Rift Point instead.
            if (targetName == null || targetName.trim().isEmpty()) {
               targetName = "Rift Point";
            }

            player.m_5661_(Component.m_237113_("Rift to " + targetName + " closed").m_130940_(ChatFormatting.AQUA), false);
         }
      }
   }
}
