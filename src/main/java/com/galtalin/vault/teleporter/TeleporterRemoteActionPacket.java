/*
 * Carries a remote action (pair, unlink or rename) from client to server and runs it there against
 * the remote held in the chosen hand. The wire form is four ints and a string, and decode reads
 * them back in the same order encode writes them. handle queues apply on the network context's
 * work queue. apply looks up the sender and the held stack, hands off to
 * TeleporterRemoteData.applyServerAction, and shows any non-empty reply to the player.
 */
package com.galtalin.vault.teleporter;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/** Server-authoritative registry metadata and pairing actions for the Teleporter Remote. */
public final class TeleporterRemoteActionPacket {
    /**
     * Action codes compared by TeleporterRemoteData.applyServerAction; any other value makes it
     * return null and change nothing.
     */
    public static final int PAIR = 1;
    public static final int UNLINK = 2;
    public static final int RENAME = 3;

    private final int action;
    private final int hand;
    private final int first;
    private final int second;
    private final String text;

    public TeleporterRemoteActionPacket(int action, int hand, int first, int second, String text) {
        this.action = action;
        this.hand = hand;
        this.first = first;
        this.second = second;
        // Text is cleaned on both the sending and the receiving side, because decode also builds
        // the packet through this constructor.
        this.text = TeleporterRemoteData.cleanName(text);
    }

    public static void encode(TeleporterRemoteActionPacket packet, FriendlyByteBuf buffer) {
        buffer.writeInt(packet.action);
        buffer.writeInt(packet.hand);
        buffer.writeInt(packet.first);
        buffer.writeInt(packet.second);
        buffer.m_130070_(packet.text == null ? "" : packet.text);
    }

    public static TeleporterRemoteActionPacket decode(FriendlyByteBuf buffer) {
        return new TeleporterRemoteActionPacket(
                buffer.readInt(), buffer.readInt(), buffer.readInt(), buffer.readInt(), buffer.m_130136_(32767));
    }

    public static void handle(TeleporterRemoteActionPacket packet, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context networking = context.get();
        networking.enqueueWork(() -> apply(packet, networking));
        networking.setPacketHandled(true);
    }

    private static void apply(TeleporterRemoteActionPacket packet, NetworkEvent.Context networking) {
        ServerPlayer player = networking.getSender();
        if (player == null) {
            return;
        }

        // Hand 1 selects the off hand; any other value falls back to the main hand.
        ItemStack stack = player.m_21120_(packet.hand == 1 ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);
        String feedback = TeleporterRemoteData.applyServerAction(
                player, stack, packet.action, packet.first, packet.second, packet.text);
        if (feedback != null && !feedback.isEmpty()) {
            player.m_5661_(Component.m_237113_(feedback), true);
        }
    }
}
