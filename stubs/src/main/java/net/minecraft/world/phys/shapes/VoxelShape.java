// Stand-in for the host class net.minecraft.world.phys.shapes.VoxelShape: a plain replacement, not the original.
package net.minecraft.world.phys.shapes;

public class VoxelShape {
}
