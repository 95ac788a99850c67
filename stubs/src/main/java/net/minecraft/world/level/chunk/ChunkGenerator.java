// Stand-in for the host class net.minecraft.world.level.chunk.ChunkGenerator: a flat generator of layers from the bottom up; no real terrain.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.RandomState;

public class ChunkGenerator {
    private final BiomeSource biomes;
    private final BlockState[] layers;
    private final int seaLevel;

    public ChunkGenerator(BiomeSource biomes, int seaLevel, BlockState... layers) {
        this.biomes = biomes;
        this.seaLevel = seaLevel;
        this.layers = layers;
    }

    // getBiomeSource
    public BiomeSource m_62218_() { return biomes; }

    // getSeaLevel
    public int m_6337_() { return seaLevel; }

    // getBaseColumn: the same layers in every column, from the accessor's bottom
    public NoiseColumn m_214184_(int x, int z, LevelHeightAccessor height, RandomState random) {
        return new NoiseColumn(height.m_141937_(), layers.clone());
    }

    // applyBiomeDecoration: features are not rebuilt, so nothing is decorated
    public void m_213609_(WorldGenLevel level, ChunkAccess chunk, StructureManager structures) {
    }
}
