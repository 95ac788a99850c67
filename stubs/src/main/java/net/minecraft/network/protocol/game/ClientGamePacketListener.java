// Stand-in for the host class net.minecraft.network.protocol.game.ClientGamePacketListener: a plain replacement, not the original.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

/** The client's handler of play packets. */
public interface ClientGamePacketListener extends PacketListener {
}
