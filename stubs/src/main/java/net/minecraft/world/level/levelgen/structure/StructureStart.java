// Stand-in for the host class net.minecraft.world.level.levelgen.structure.StructureStart: a structure's pieces at one chunk.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

public class StructureStart {
    private final Structure structure;
    private final List<StructurePiece> pieces;

    public StructureStart(Structure structure, StructurePiecesBuilder builder) {
        this.structure = structure;
        this.pieces = List.copyOf(builder.pieces);
    }

    public Structure structure() { return structure; }

    // isValid
    public boolean m_73603_() { return !pieces.isEmpty(); }

    // getPieces
    public List<StructurePiece> m_73602_() { return pieces; }
}
