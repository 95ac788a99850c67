// Stand-in for the host class net.minecraft.world.level.chunk.ProtoChunk: a chunk still being generated, holding its own blocks.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ProtoChunk extends ChunkAccess {
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();

    public ProtoChunk(ChunkPos pos, Holder<Biome> biome) {
        super(pos, biome);
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        return blocks.getOrDefault(pos.m_7949_(), Blocks.f_50016_.m_49966_());
    }

    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        // Always null here; the game's proto chunk returns the block entity it holds at that
        // position.
        return null;
    }

    @Override
    public BlockState m_6978_(BlockPos pos, BlockState state, boolean isMoving) {
        BlockState old = blocks.put(pos.m_7949_(), state);
        return old == null ? Blocks.f_50016_.m_49966_() : old;
    }
}
