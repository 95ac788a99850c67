// Stand-in for the host class net.minecraft.world.level.biome.BiomeSource: here one biome everywhere (worldgen is not rebuilt).
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;

public class BiomeSource {
    private final Holder<Biome> biome;

    public BiomeSource(Holder<Biome> biome) {
        this.biome = biome;
    }

    // getNoiseBiome
    public Holder<Biome> m_203407_(int quartX, int quartY, int quartZ, Climate.Sampler sampler) {
        return biome;
    }
}
