// Stand-in for the host class net.minecraft.world.level.levelgen.structure.placement.StructurePlacement: a plain replacement, not the original.
package net.minecraft.world.level.levelgen.structure.placement;

public class StructurePlacement {
}
