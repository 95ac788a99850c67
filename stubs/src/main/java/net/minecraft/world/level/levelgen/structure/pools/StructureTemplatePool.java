// Stand-in for the host class net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool: a plain replacement, not the original.
package net.minecraft.world.level.levelgen.structure.pools;

public class StructureTemplatePool {
}
