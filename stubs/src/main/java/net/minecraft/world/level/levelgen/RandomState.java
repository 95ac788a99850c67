// Stand-in for the host class net.minecraft.world.level.levelgen.RandomState: the noise state of a generator; here only its climate sampler.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.biome.Climate;

public class RandomState {
    private final Climate.Sampler sampler = new Climate.Sampler();

    // sampler
    public Climate.Sampler m_224579_() { return sampler; }
}
