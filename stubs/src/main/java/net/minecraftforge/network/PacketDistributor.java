// Stand-in for the host class net.minecraftforge.network.PacketDistributor: a plain replacement, not the original.
package net.minecraftforge.network;

public class PacketDistributor {
}
