// Stand-in for the host class net.minecraft.world.level.chunk.ProtoChunk: a plain replacement, not the original.
package net.minecraft.world.level.chunk;

public class ProtoChunk {
}
