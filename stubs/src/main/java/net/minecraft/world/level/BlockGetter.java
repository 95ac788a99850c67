// Stand-in for the host class net.minecraft.world.level.BlockGetter: a plain replacement, not the original.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Something that holds block states and block entities by position (a level, a chunk). */
public interface BlockGetter extends LevelHeightAccessor {
    // getBlockEntity
    BlockEntity m_7702_(BlockPos pos);

    // getBlockState
    BlockState m_8055_(BlockPos pos);
}
