// Stand-in for the host class net.minecraft.network.protocol.game.ClientGamePacketListener: a plain replacement, not the original.
package net.minecraft.network.protocol.game;

public class ClientGamePacketListener {
}
