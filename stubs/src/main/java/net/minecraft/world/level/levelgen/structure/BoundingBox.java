// Stand-in for the host class net.minecraft.world.level.levelgen.structure.BoundingBox: a plain replacement, not the original.
package net.minecraft.world.level.levelgen.structure;

public class BoundingBox {
}
