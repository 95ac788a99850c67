// Stand-in for the host class net.minecraftforge.network.NetworkDirection: a plain replacement, not the original.
package net.minecraftforge.network;

/** Which way a play message travels. */
public enum NetworkDirection {
    PLAY_TO_SERVER, PLAY_TO_CLIENT
}
