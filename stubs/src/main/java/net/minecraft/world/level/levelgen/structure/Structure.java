// Stand-in for the host class net.minecraft.world.level.levelgen.structure.Structure: a plain replacement, not the original.
package net.minecraft.world.level.levelgen.structure;

public class Structure {
}
