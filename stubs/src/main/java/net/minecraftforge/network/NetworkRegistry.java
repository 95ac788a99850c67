// Stand-in for the host class net.minecraftforge.network.NetworkRegistry: a plain replacement, not the original.
package net.minecraftforge.network;

public class NetworkRegistry {
}
