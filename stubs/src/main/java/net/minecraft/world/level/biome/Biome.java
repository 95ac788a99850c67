// Stand-in for the host class net.minecraft.world.level.biome.Biome: a plain replacement, not the original.
package net.minecraft.world.level.biome;

public class Biome {
}
