/*
 * Carries a search string from the client to the server, where it is handed to the sender's
 * AsymptoticVaultMenu through setSearchQuery on the server thread. The string is capped at 64
 * characters in the constructor, so both sent and received queries share that bound.
 */
package com.galtalin.vault.network;

import com.galtalin.vault.menu.AsymptoticVaultMenu;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public final class AsymptoticVaultSearchPacket {
    private final String query;

    public AsymptoticVaultSearchPacket(String query) {
        // Null becomes empty, and longer input is cut to its first 64 characters; for example, a
        // 70-character query keeps characters 0 to 63.
        this.query = query == null ? "" : (query.length() > 64 ? query.substring(0, 64) : query);
    }

    public static void encode(AsymptoticVaultSearchPacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.query);
    }

    public static AsymptoticVaultSearchPacket decode(FriendlyByteBuf buf) {
        return new AsymptoticVaultSearchPacket(buf.m_130136_(64));
    }

    public static void handle(AsymptoticVaultSearchPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> {
            ServerPlayer player = c.getSender();
            if (player == null) {
                return;
            }
            if (player.f_36096_ instanceof AsymptoticVaultMenu menu) {
                menu.setSearchQuery(msg.query);
            }
        });
        c.setPacketHandled(true);
    }
}
