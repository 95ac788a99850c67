// Stand-in for the host class net.minecraft.world.level.levelgen.structure.placement.StructurePlacement: how a structure spreads over chunks.
package net.minecraft.world.level.levelgen.structure.placement;

public abstract class StructurePlacement {
}
