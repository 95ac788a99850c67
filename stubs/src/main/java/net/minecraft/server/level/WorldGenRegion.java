// Stand-in for the host class net.minecraft.server.level.WorldGenRegion: the view of a server level that a chunk's
// generation writes through.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;

/**
 * Forwards each call to the wrapped server level; unlike Minecraft, writes are not limited to the
 * region's chunks.
 */
public class WorldGenRegion implements WorldGenLevel {
    private final ServerLevel level;

    public WorldGenRegion(ServerLevel level) {
        this.level = level;
    }

    // setBlockState(pos, state, flags, recursionLeft)
    public boolean m_6933_(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        return level.m_7731_(pos, state, flags);
    }

    // destroyBlock(pos, dropBlock, entity, recursionLeft)
    public boolean m_7740_(BlockPos pos, boolean dropBlock, Entity entity, int recursionLeft) {
        // dropBlock is ignored here, so nothing drops, unlike Minecraft.
        return m_6933_(pos, Blocks.f_50016_.m_49966_(), 3, recursionLeft);
    }

    @Override
    public boolean m_7967_(Entity entity) { return level.m_7967_(entity); }

    @Override
    public ServerLevel m_6018_() { return level; }

    @Override
    public DifficultyInstance m_6436_(BlockPos pos) { return level.m_6436_(pos); }

    @Override
    public RegistryAccess m_9598_() { return level.m_9598_(); }

    @Override
    public ChunkAccess m_6325_(int chunkX, int chunkZ) { return level.m_6325_(chunkX, chunkZ); }

    @Override
    public boolean m_5776_() { return false; }

    @Override
    public BlockEntity m_7702_(BlockPos pos) { return level.m_7702_(pos); }

    @Override
    public BlockState m_8055_(BlockPos pos) { return level.m_8055_(pos); }
}
