// Stand-in for the host class net.minecraft.world.level.block.state.BlockBehaviour: a plain replacement, not the original.
package net.minecraft.world.level.block.state;

public class BlockBehaviour {
}
