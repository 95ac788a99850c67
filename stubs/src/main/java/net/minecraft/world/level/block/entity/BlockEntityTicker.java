// Stand-in for the host class net.minecraft.world.level.block.entity.BlockEntityTicker: a plain replacement, not the original.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** What a block's getTicker hands out; the level runs it once per tick for the block entity. */
@FunctionalInterface
public interface BlockEntityTicker<T extends BlockEntity> {
    void tick(Level level, BlockPos pos, BlockState state, T blockEntity);
}
