// Stand-in for the host class net.minecraft.world.level.levelgen.structure.StructurePiece: one placed part of a structure, with its box.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

public abstract class StructurePiece {
    protected final StructurePieceType type;
    protected final int genDepth;
    protected BoundingBox f_73383_; // boundingBox

    protected StructurePiece(StructurePieceType type, int genDepth, BoundingBox box) {
        this.type = type;
        this.genDepth = genDepth;
        this.f_73383_ = box;
    }

    protected StructurePiece(StructurePieceType type, CompoundTag tag) {
        // The saved box is not read, so it stays null until a subclass sets one; the game also
        // loads the box from the tag's "BB" entry.
        this(type, tag.m_128451_("GD"), null);
    }

    // getBoundingBox
    public BoundingBox m_73547_() { return f_73383_; }

    // addAdditionalSaveData
    protected abstract void m_183620_(StructurePieceSerializationContext context, CompoundTag tag);

    // postProcess
    public abstract void m_213694_(WorldGenLevel level, StructureManager manager, ChunkGenerator generator,
                                   RandomSource random, BoundingBox chunkBox, ChunkPos chunkPos, BlockPos pivot);
}
