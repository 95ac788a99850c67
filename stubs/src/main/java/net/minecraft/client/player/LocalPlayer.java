// Stand-in for the host class net.minecraft.client.player.LocalPlayer: a plain replacement, not the original.
package net.minecraft.client.player;

public class LocalPlayer {
}
