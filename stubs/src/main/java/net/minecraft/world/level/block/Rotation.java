// Stand-in for the host class net.minecraft.world.level.block.Rotation: a plain replacement, not the original.
package net.minecraft.world.level.block;

public class Rotation {
}
