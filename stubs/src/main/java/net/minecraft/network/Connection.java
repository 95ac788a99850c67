// Stand-in for the host class net.minecraft.network.Connection: a plain replacement, not the original.
package net.minecraft.network;

public class Connection {
}
