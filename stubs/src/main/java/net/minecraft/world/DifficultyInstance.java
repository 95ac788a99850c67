// Stand-in for the host class net.minecraft.world.DifficultyInstance: a plain replacement, not the original.
package net.minecraft.world;

/** How hard the game is at a place and time; the mod only passes it on, so nothing is kept. */
public class DifficultyInstance {
}
