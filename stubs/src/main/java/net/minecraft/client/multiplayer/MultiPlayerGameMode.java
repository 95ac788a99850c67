// Stand-in for the host class net.minecraft.client.multiplayer.MultiPlayerGameMode: the client's requests to the (integrated) server about its open container.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.ServerLifecycleHooks;

public class MultiPlayerGameMode {
    // handleInventoryButtonClick: the server presses the button of the local player's open menu with that id
    public void m_105208_(int containerId, int buttonId) {
        Minecraft minecraft = Minecraft.m_91087_();
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (minecraft.f_91074_ == null || server == null) return;
        ServerPlayer player = server.m_6846_().m_11259_(minecraft.f_91074_.m_20148_());
        if (player == null || player.f_36096_.f_38840_ != containerId) return;
        if (player.f_36096_.m_6875_(player) && player.f_36096_.m_6366_(player, buttonId)) {
            player.f_36096_.m_38946_();
        }
    }
}
