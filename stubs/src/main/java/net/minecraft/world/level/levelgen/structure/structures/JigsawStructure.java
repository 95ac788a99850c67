// Stand-in for the host class net.minecraft.world.level.levelgen.structure.structures.JigsawStructure: a plain replacement, not the original.
package net.minecraft.world.level.levelgen.structure.structures;

public class JigsawStructure {
}
