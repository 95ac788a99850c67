// Stand-in for the host class net.minecraft.world.level.chunk.ChunkStatus: a plain replacement, not the original.
package net.minecraft.world.level.chunk;

public class ChunkStatus {
}
