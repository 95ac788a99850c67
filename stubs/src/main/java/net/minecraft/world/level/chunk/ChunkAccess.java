// Stand-in for the host class net.minecraft.world.level.chunk.ChunkAccess: a plain replacement, not the original.
package net.minecraft.world.level.chunk;

public class ChunkAccess {
}
