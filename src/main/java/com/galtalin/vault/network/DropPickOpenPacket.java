/*
 * Lets a client ask the server to open the drop pick menu for one hand. The hand travels as an
 * enum, and the server re-checks which hand actually holds the drop pick before calling
 * DropPickItem.openDropPickMenu, so the client's choice is only a preference.
 */
package com.galtalin.vault.network;

import com.galtalin.vault.item.DropPickItem;
import com.galtalin.vault.registry.ModItems;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraftforge.network.NetworkEvent;

public final class DropPickOpenPacket {
    private final InteractionHand hand;

    public DropPickOpenPacket(InteractionHand hand) {
        // A null hand is stored as MAIN_HAND, so encode always has a value to write.
        this.hand = hand == null ? InteractionHand.MAIN_HAND : hand;
    }

    public static void encode(DropPickOpenPacket msg, FriendlyByteBuf buf) {
        buf.m_130068_(msg.hand);
    }

    public static DropPickOpenPacket decode(FriendlyByteBuf buf) {
        return new DropPickOpenPacket(buf.m_130066_(InteractionHand.class));
    }

    public static void handle(DropPickOpenPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> {
            ServerPlayer player = c.getSender();
            if (player == null) {
                return;
            }
            InteractionHand hand = resolveHand(player, msg.hand);
            if (hand == null) {
                return;
            }
            DropPickItem.openDropPickMenu(player.m_9236_(), player, hand);
        });
        c.setPacketHandled(true);
    }

    /**
     * Tries the preferred hand first, then the main hand, then the off hand, and returns the first
     * one holding the drop pick. For example, preferred OFF_HAND with the pick only in the main
     * hand gives MAIN_HAND; null means neither hand holds it and no menu opens.
     */
    private static InteractionHand resolveHand(ServerPlayer player, InteractionHand preferred) {
        Item item = ModItems.DROP_PICK.get();
        if (player.m_21120_(preferred).m_150930_(item)) {
            return preferred;
        }
        if (player.m_21120_(InteractionHand.MAIN_HAND).m_150930_(item)) {
            return InteractionHand.MAIN_HAND;
        }
        if (player.m_21120_(InteractionHand.OFF_HAND).m_150930_(item)) {
            return InteractionHand.OFF_HAND;
        }
        return null;
    }
}
