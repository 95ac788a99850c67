// Stand-in for the host class net.minecraft.world.entity.player.Player: a plain replacement, not the original.
package net.minecraft.world.entity.player;

public class Player {
}
