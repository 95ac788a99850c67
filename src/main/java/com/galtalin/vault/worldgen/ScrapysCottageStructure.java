/*
 * Offers a cottage candidate in every chunk it is asked about and leaves the fit test to
 * ScrapysCottagePiece. It draws a random rotation and puts the stub at the chunk's centre column,
 * one above a height read from the context. It then adds one piece built from that chunk, height
 * and rotation.
 */
package com.galtalin.vault.worldgen;

import com.mojang.serialization.Codec;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

public final class ScrapysCottageStructure extends Structure
{
    public static final Codec<ScrapysCottageStructure> CODEC = m_226607_(ScrapysCottageStructure::new);

    public ScrapysCottageStructure(StructureSettings settings)
    {
        super(settings);
    }

    @Override
    protected Optional<GenerationStub> m_214086_(GenerationContext context)
    {
        // The piece starts from this rotation but may switch to another during its search.
        Rotation rotation = Rotation.m_221990_(context.f_226626_());
        ChunkPos chunk = context.f_226628_();
        // The piece replaces this height with the surface height it finds, if it places anything.
        int y = context.f_226622_().m_6337_() + 1;
        BlockPos position = new BlockPos(chunk.m_45604_() + 8, y, chunk.m_45605_() + 8);
        // Always returns a stub, so rejection happens only in the piece's post-processing step.
        return Optional.of(new GenerationStub(position, builder -> builder.m_142679_(
                new ScrapysCottagePiece(context.f_226625_(), chunk, y, rotation))));
    }

    @Override
    public StructureType<?> m_213658_()
    {
        return ScrapysCottageRegistration.TYPE;
    }
}
