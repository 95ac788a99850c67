// Stand-in for the host class net.minecraft.world.level.block.entity.BlockEntity: a plain replacement, not the original.
package net.minecraft.world.level.block.entity;

public class BlockEntity {
}
