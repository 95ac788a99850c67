// Stand-in for the host class net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool: a pool of jigsaw templates.
package net.minecraft.world.level.levelgen.structure.pools;

public class StructureTemplatePool {
}
