/*
 * Checks the mod's network channel in two ways: which message class holds each id, read from the
 * error a clashing registration raises, and a real send from the server to a joined client, whose
 * handler updates ClientRiftState. The client setup is undone in a finally block, so a failing
 * assertion leaves no joined client or active rift behind.
 */
package com.galtalin.vault.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtalin.testkit.Host;
import com.galtalin.vault.staff.ClientRiftState;
import com.galtalin.vault.teleporter.TeleporterRemoteActionPacket;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

class ModNetworkingTest {
    /** The start gives the six messages ids 0-5 in order (the remote 40), and a message crosses to the client as bytes. */
    @Test
    void channelHasTheSixMessagesInOrderAndDeliversThem() {
        // Starting the host registers the channel's messages before their ids are probed.
        Host.server();
        // The teleporter remote's item adds id 40 when it is built.
        Map<Integer, Class<?>> ids = Map.of(0, RiftStatePacket.class, 1, BlacklistTaggerTogglePacket.class, 2, RiftStepInputPacket.class,
                3, PrimeWorkbenchModePacket.class, 4, DropPickOpenPacket.class, 5, AsymptoticVaultSearchPacket.class,
                40, TeleporterRemoteActionPacket.class);
        ids.forEach((id, type) -> {
            // Adding a throwaway String message under a taken id must fail, and the error text
            // ends with the class already holding that id, which ties each id to its type.
            IllegalArgumentException clash = assertThrows(IllegalArgumentException.class, () -> ModNetworking.CHANNEL
                    .messageBuilder(String.class, id).encoder((m, b) -> { }).decoder(b -> "").consumerMainThread((m, c) -> { }).add());
            assertTrue(clash.getMessage().endsWith(type.getName()), clash.getMessage());
        });

        ServerPlayer server = Host.player(-7000.5, 64, 7000.5);
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = new ClientLevel(Level.OVERWORLD);
        minecraft.join(level, new LocalPlayer(level, server.m_36316_()));
        try {
            // The end tick 123456789012 is above the int maximum 2147483647, so it arrives intact
            // only if it travels as a full long.
            ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> server), new RiftStatePacket(true, 123456789012L));
            assertTrue(ClientRiftState.isActive());
            assertEquals(123456789012L, ClientRiftState.endTick());
        } finally {
            minecraft.leave();
            // Resets the static rift state so later tests start with no active rift.
            ClientRiftState.set(false, 0L);
        }
    }
}
