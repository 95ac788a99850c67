// Stand-in for the host class net.minecraft.network.PacketListener: a plain replacement, not the original.
package net.minecraft.network;

/** The side that handles a kind of packet. */
public interface PacketListener {
}
