// Stand-in for the host class net.minecraft.world.level.BlockGetter: a plain replacement, not the original.
package net.minecraft.world.level;

public class BlockGetter {
}
