// Stand-in for the host class net.minecraft.world.level.chunk.ChunkSource: a level's loaded chunks, one object per
// chunk position for as long as the level lives.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

public class ChunkSource {
    private final Level level;
    private final Holder<Biome> biome = new Holder.Direct<>(new Biome());
    private final Map<Long, LevelChunk> chunks = new HashMap<>();

    public ChunkSource(Level level) {
        this.level = level;
    }

    // getChunkNow
    public LevelChunk m_7131_(int chunkX, int chunkZ) {
        ChunkPos pos = new ChunkPos(chunkX, chunkZ);
        return chunks.computeIfAbsent(pos.m_45588_(), key -> new LevelChunk(level, pos, biome));
    }
}
