// Stand-in for the host class net.minecraft.world.level.block.LeavesBlock: a plain replacement, not the original.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/** Leaves (the mod only tests for the class). */
public class LeavesBlock extends Block {
    public LeavesBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
