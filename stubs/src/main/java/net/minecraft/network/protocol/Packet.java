// Stand-in for the host class net.minecraft.network.protocol.Packet: a plain replacement, not the original.
package net.minecraft.network.protocol;

public class Packet {
}
