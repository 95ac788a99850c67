// Stand-in for the host class net.minecraftforge.network.NetworkDirection: a plain replacement, not the original.
package net.minecraftforge.network;

public class NetworkDirection {
}
