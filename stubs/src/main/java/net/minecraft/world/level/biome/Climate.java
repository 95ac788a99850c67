// Stand-in for the host class net.minecraft.world.level.biome.Climate: holds the sampler type that biome sources take.
package net.minecraft.world.level.biome;

public class Climate {
    public static class Sampler {
    }
}
