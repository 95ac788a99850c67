// Stand-in for the host class net.minecraft.network.Connection: a plain replacement, not the original.
package net.minecraft.network;

/**
 * The network connection a packet arrived on. The stand-in plays both sides in one JVM without
 * sockets, so a connection carries nothing; it is only handed to packet handlers.
 */
public class Connection {
}
