// Stand-in for the host class net.minecraft.world.level.block.Blocks: a plain replacement, not the original.
package net.minecraft.world.level.block;

public class Blocks {
}
