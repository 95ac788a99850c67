// Stand-in for the host class net.minecraft.network.FriendlyByteBuf: a plain replacement, not the original.
package net.minecraft.network;

public class FriendlyByteBuf {
}
