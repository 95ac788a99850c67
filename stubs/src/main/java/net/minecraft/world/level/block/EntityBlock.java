// Stand-in for the host class net.minecraft.world.level.block.EntityBlock: a plain replacement, not the original.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A block that carries a block entity; the level makes it when the block is set. */
public interface EntityBlock {
    // newBlockEntity: null for states without one
    BlockEntity m_142194_(BlockPos pos, BlockState state);

    // getTicker: run every tick of the level for this block's entity, or null for none
    default <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        return null;
    }
}
