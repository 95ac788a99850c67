// Stand-in for the host class net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType: a plain replacement, not the original.
package net.minecraft.world.level.levelgen.structure.pieces;

public class StructurePieceType {
}
