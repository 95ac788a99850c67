// Stand-in for the host class net.minecraft.world.level.WorldGenLevel: a plain replacement, not the original.
package net.minecraft.world.level;

public class WorldGenLevel {
}
