// Stand-in for the host class net.minecraft.world.entity.player.Inventory: a plain replacement, not the original.
package net.minecraft.world.entity.player;

public class Inventory {
}
