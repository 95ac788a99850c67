// Stand-in for the host class net.minecraft.world.level.block.state.BlockState: a plain replacement, not the original.
package net.minecraft.world.level.block.state;

public class BlockState {
}
