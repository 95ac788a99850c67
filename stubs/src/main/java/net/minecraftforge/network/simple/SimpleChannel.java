// Stand-in for the host class net.minecraftforge.network.simple.SimpleChannel: a plain replacement, not the original.
package net.minecraftforge.network.simple;

public class SimpleChannel {
}
