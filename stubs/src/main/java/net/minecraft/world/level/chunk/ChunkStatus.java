// Stand-in for the host class net.minecraft.world.level.chunk.ChunkStatus: the steps of chunk generation.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;

public class ChunkStatus {
    public static final ChunkStatus f_62326_ = new ChunkStatus("full"); // FULL

    private final String name;

    private ChunkStatus(String name) {
        this.name = name;
    }

    // the features step: decorates a chunk through its generator (the target of the vault's decoration mixin)
    static void m_279978_(ChunkGenerator generator, WorldGenLevel level, ChunkAccess chunk, StructureManager structures) {
        generator.m_213609_(level, chunk, structures);
    }

    @Override
    public String toString() {
        return name;
    }
}
