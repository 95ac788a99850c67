// Stand-in for the host class net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext: what loading a piece needs.
package net.minecraft.world.level.levelgen.structure.pieces;

import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public record StructurePieceSerializationContext(StructureTemplateManager f_226956_) {
}
