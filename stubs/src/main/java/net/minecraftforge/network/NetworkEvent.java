// Stand-in for the host class net.minecraftforge.network.NetworkEvent: a plain replacement, not the original.
package net.minecraftforge.network;

public class NetworkEvent {
}
