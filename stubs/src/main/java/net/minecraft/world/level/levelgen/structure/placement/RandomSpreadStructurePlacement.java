// Stand-in for the host class net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement: a plain replacement, not the original.
package net.minecraft.world.level.levelgen.structure.placement;

public class RandomSpreadStructurePlacement {
}
