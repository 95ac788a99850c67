// Stand-in for the host class net.minecraft.client.player.AbstractClientPlayer: a plain replacement, not the original.
package net.minecraft.client.player;

public class AbstractClientPlayer {
}
