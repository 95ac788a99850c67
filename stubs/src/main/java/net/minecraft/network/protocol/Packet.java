// Stand-in for the host class net.minecraft.network.protocol.Packet: a plain replacement, not the original.
package net.minecraft.network.protocol;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.PacketListener;

/** A vanilla packet for listener T; it writes itself to a buffer to be sent. */
public interface Packet<T extends PacketListener> {
    void write(FriendlyByteBuf buffer);
}
