// Stand-in for the host class net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket: a plain replacement, not the original.
package net.minecraft.network.protocol.game;

public class ClientboundBlockEntityDataPacket {
}
