// Stand-in for the host class net.minecraft.world.level.levelgen.structure.StructureStart: a plain replacement, not the original.
package net.minecraft.world.level.levelgen.structure;

public class StructureStart {
}
