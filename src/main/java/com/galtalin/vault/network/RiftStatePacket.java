/*
 * Carries a rift's active flag and end tick to the receiver, which stores them in ClientRiftState
 * on its main thread.
 */
package com.galtalin.vault.network;

import com.galtalin.vault.staff.ClientRiftState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record RiftStatePacket(boolean active, long endTick) {
    /**
     * Writes the boolean and then the long; decode reads them in the same order, so the two must
     * change together.
     */
    public static void encode(RiftStatePacket packet, FriendlyByteBuf buf) {
        buf.writeBoolean(packet.active);
        buf.writeLong(packet.endTick);
    }

    public static RiftStatePacket decode(FriendlyByteBuf buf) {
        return new RiftStatePacket(buf.readBoolean(), buf.readLong());
    }

    public static void handle(RiftStatePacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        var context = contextSupplier.get();
        context.enqueueWork(() -> ClientRiftState.set(packet.active, packet.endTick));
        context.setPacketHandled(true);
    }
}
