// Stand-in for the host class net.minecraft.world.level.chunk.LevelChunk: a plain replacement, not the original.
package net.minecraft.world.level.chunk;

public class LevelChunk {
}
