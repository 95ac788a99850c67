// Stand-in for the host class net.minecraft.world.level.levelgen.RandomState: a plain replacement, not the original.
package net.minecraft.world.level.levelgen;

public class RandomState {
}
