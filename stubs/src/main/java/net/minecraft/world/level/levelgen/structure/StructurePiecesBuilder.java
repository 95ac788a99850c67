// Stand-in for the host class net.minecraft.world.level.levelgen.structure.StructurePiecesBuilder: collects the pieces of a start.
package net.minecraft.world.level.levelgen.structure;

import java.util.ArrayList;
import java.util.List;

public class StructurePiecesBuilder {
    final List<StructurePiece> pieces = new ArrayList<>();

    // addPiece
    public void m_142679_(StructurePiece piece) {
        pieces.add(piece);
    }
}
