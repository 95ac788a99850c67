// Stand-in for the host class net.minecraft.client.multiplayer.MultiPlayerGameMode: the client's requests to the (integrated) server about its open container.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.minecraftforge.network.NetworkHooks;

public class MultiPlayerGameMode {
    // handleInventoryButtonClick: the server presses the button of the local player's open menu with that id
    public void m_105208_(int containerId, int buttonId) {
        ServerPlayer player = NetworkHooks.serverPlayerOfClient();
        if (player == null || player.f_36096_.f_38840_ != containerId) return;
        if (player.f_36096_.m_6875_(player) && player.f_36096_.m_6366_(player, buttonId)) {
            player.f_36096_.m_38946_();
        }
    }

    /**
     * handleInventoryMouseClick: the click runs on the client's copy of the open menu, then on the
     * server's menu with that id (while it is still valid), whose changes are then sent back.
     */
    public void m_171799_(int containerId, int slotId, int button, ClickType clickType, Player player) {
        if (player.f_36096_.f_38840_ != containerId) return;
        player.f_36096_.m_150399_(slotId, button, clickType, player);
        ServerPlayer server = NetworkHooks.serverPlayerOfClient();
        if (server == null || server.f_36096_.f_38840_ != containerId || !server.f_36096_.m_6875_(server)) return;
        server.f_36096_.m_150399_(slotId, button, clickType, server);
        server.f_36096_.m_38946_();
    }
}
