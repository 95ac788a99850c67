/*
 * Registers the remote action packet on the shared mod channel once, and sends actions from client
 * to server.
 */
package com.galtalin.vault.teleporter;

import com.galtalin.vault.network.ModNetworking;

import net.minecraft.world.InteractionHand;

/** Registers and sends the remote-action packet. */
public final class TeleporterRemoteNetworking {
    private static boolean registered;
    private static final int ACTION_PACKET_ID = 40;

    private TeleporterRemoteNetworking() {
    }

    /**
     * Synchronized together with the registered flag, so id 40 is added to the channel at most
     * once, even if several callers race.
     */
    public static synchronized void ensureRegistered() {
        if (registered) {
            return;
        }
        ModNetworking.CHANNEL.messageBuilder(
                        TeleporterRemoteActionPacket.class, ACTION_PACKET_ID)
                .encoder(TeleporterRemoteActionPacket::encode)
                .decoder(TeleporterRemoteActionPacket::decode)
                .consumerMainThread(TeleporterRemoteActionPacket::handle)
                .add();
        registered = true;
    }

    public static void sendAction(InteractionHand hand, int action, int first, int second, String text) {
        ensureRegistered();
        // The off hand maps to 1 and every other hand to 0, matching how the packet decodes hand.
        int handId = hand == InteractionHand.OFF_HAND ? 1 : 0;
        ModNetworking.CHANNEL.sendToServer(
                new TeleporterRemoteActionPacket(action, handId, first, second, text));
    }
}
