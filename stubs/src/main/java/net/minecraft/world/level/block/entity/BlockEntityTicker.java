// Stand-in for the host class net.minecraft.world.level.block.entity.BlockEntityTicker: a plain replacement, not the original.
package net.minecraft.world.level.block.entity;

public class BlockEntityTicker {
}
