package com.galtalin.vault.network;

import com.galtalin.vault.item.BlacklistTaggerEvents;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sent by the client when the attack key swings at nothing with the tagger in the off hand. It
 * carries no data; the server re-checks the hands in BlacklistTaggerEvents.
 */
public final class BlacklistTaggerTogglePacket {
    public BlacklistTaggerTogglePacket() {
    }

    public static void encode(BlacklistTaggerTogglePacket msg, FriendlyByteBuf buf) {
    }

    public static BlacklistTaggerTogglePacket decode(FriendlyByteBuf buf) {
        return new BlacklistTaggerTogglePacket();
    }

    public static void handle(BlacklistTaggerTogglePacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> {
            ServerPlayer player = c.getSender();
            if (player == null) {
                return;
            }
            BlacklistTaggerEvents.handleBlacklistToggle(player);
        });
        c.setPacketHandled(true);
    }
}
