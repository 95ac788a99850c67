// Stand-in for the host class net.minecraft.world.level.levelgen.structure.templatesystem.BlockIgnoreProcessor: a processor
// that leaves structure blocks out of a placed template (templates hold no blocks here, so it has nothing to drop).
package net.minecraft.world.level.levelgen.structure.templatesystem;

public class BlockIgnoreProcessor {
    public static final BlockIgnoreProcessor f_74048_ = new BlockIgnoreProcessor(); // STRUCTURE_BLOCK
}
