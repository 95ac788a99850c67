// Stand-in for the host class net.minecraft.world.level.chunk.LevelChunk: a loaded chunk, here a view of its level's blocks in one column.
package net.minecraft.world.level.chunk;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BiPredicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk extends ChunkAccess {
    private final Level level;

    public LevelChunk(Level level, ChunkPos pos, Holder<Biome> biome) {
        super(pos, biome);
        this.level = level;
    }

    // getLevel
    public Level m_62953_() { return level; }

    @Override
    public BlockState m_8055_(BlockPos pos) { return level.m_8055_(pos); }

    @Override
    public BlockEntity m_7702_(BlockPos pos) { return level.m_7702_(pos); }

    @Override
    public BlockState m_6978_(BlockPos pos, BlockState state, boolean isMoving) {
        BlockState old = level.m_8055_(pos);
        return level.m_7731_(pos, state, isMoving ? 64 : 3) ? old : null;
    }

    // getBlockEntities
    public Map<BlockPos, BlockEntity> m_62954_() {
        Map<BlockPos, BlockEntity> out = new LinkedHashMap<>();
        for (BlockEntity entity : level.getBlockEntities())
            if (new ChunkPos(entity.m_58899_()).equals(pos)) out.put(entity.m_58899_(), entity);
        return out;
    }

    // getBlockEntitiesPos
    public Set<BlockPos> m_5928_() { return m_62954_().keySet(); }

    // Forge: every block of the chunk that passes the test, bottom to top. Positions never set hold air: when air
    // does not pass, only the set blocks are visited (as Forge skips the sections that cannot hold a match).
    public void findBlocks(BiPredicate<BlockState, BlockPos> test, BiConsumer<BlockPos, BlockState> found) {
        if (!test.test(Blocks.f_50016_.m_49966_(), new BlockPos(pos.m_45604_(), m_141937_(), pos.m_45605_()))) {
            List<BlockPos> set = level.setBlocksIn(pos);
            set.sort(Comparator.comparingInt(BlockPos::m_123342_).thenComparingInt(BlockPos::m_123341_).thenComparingInt(BlockPos::m_123343_));
            for (BlockPos at : set) {
                if (at.m_123342_() < m_141937_() || at.m_123342_() >= m_151558_()) continue;
                BlockState state = level.m_8055_(at);
                if (test.test(state, at)) found.accept(at, state);
            }
            return;
        }
        for (int y = m_141937_(); y < m_151558_(); y++)
            for (int x = pos.m_45604_(); x < pos.m_45604_() + 16; x++)
                for (int z = pos.m_45605_(); z < pos.m_45605_() + 16; z++) {
                    BlockPos at = new BlockPos(x, y, z);
                    BlockState state = level.m_8055_(at);
                    if (test.test(state, at)) found.accept(at, state);
                }
    }
}
