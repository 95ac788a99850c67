// Stand-in for the host class net.minecraft.server.network.ServerGamePacketListenerImpl: a plain replacement, not the original.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

/**
 * A player's connection on the server side. Each packet sent is kept, then handed to the client
 * side's receiver when one is attached (single player: both sides in one JVM).
 */
public class ServerGamePacketListenerImpl {
    public ServerPlayer player;
    private final List<Packet<?>> sent = new ArrayList<>();
    private Consumer<Packet<?>> clientReceiver;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    // send
    public void m_9829_(Packet<?> packet) {
        sent.add(packet);
        if (clientReceiver != null) clientReceiver.accept(packet);
    }

    /** The packets sent to this player, oldest first. */
    public List<Packet<?>> getSentPackets() { return Collections.unmodifiableList(sent); }

    /** Attaches the client side that handles the packets sent from now on. */
    public void setClientReceiver(Consumer<Packet<?>> receiver) { this.clientReceiver = receiver; }
}
