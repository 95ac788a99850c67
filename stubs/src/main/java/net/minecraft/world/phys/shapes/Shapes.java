// Stand-in for the host class net.minecraft.world.phys.shapes.Shapes: a plain replacement, not the original.
package net.minecraft.world.phys.shapes;

public class Shapes {
}
