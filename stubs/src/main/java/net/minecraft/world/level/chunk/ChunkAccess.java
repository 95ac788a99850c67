// Stand-in for the host class net.minecraft.world.level.chunk.ChunkAccess: one 16-wide column of blocks, with its biome.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public abstract class ChunkAccess implements BlockGetter {
    protected final ChunkPos pos;
    private final Holder<Biome> biome;

    protected ChunkAccess(ChunkPos pos, Holder<Biome> biome) {
        this.pos = pos;
        this.biome = biome;
    }

    // getPos
    public ChunkPos m_7697_() { return pos; }

    // getMaxBuildHeight
    public int m_151558_() { return m_141937_() + m_141928_(); }

    // getNoiseBiome (quart coordinates)
    public Holder<Biome> m_203495_(int quartX, int quartY, int quartZ) { return biome; }

    // getStartForStructure: structures are not generated here, so a chunk holds no starts
    public StructureStart m_213652_(Structure structure) { return null; }

    // setBlockState: the old state, or null when nothing changed
    public abstract BlockState m_6978_(BlockPos pos, BlockState state, boolean isMoving);
}
