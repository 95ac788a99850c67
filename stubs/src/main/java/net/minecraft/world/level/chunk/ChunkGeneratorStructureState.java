// Stand-in for the host class net.minecraft.world.level.chunk.ChunkGeneratorStructureState: a plain replacement, not the original.
package net.minecraft.world.level.chunk;

public class ChunkGeneratorStructureState {
}
