// Stand-in for the host class net.minecraft.server.network.ServerGamePacketListenerImpl: a plain replacement, not the original.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

/**
 * A player's connection on the server side. Each packet sent is kept.
 */
public class ServerGamePacketListenerImpl {
    public ServerPlayer player;
    private final List<Packet<?>> sent = new ArrayList<>();

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    // send
    public void m_9829_(Packet<?> packet) {
        sent.add(packet);
    }

    /** The packets sent to this player, oldest first. */
    public List<Packet<?>> getSentPackets() { return Collections.unmodifiableList(sent); }
}
