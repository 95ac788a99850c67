// Stand-in for the host class net.minecraft.world.level.block.BarrelBlock: a plain replacement, not the original.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/** A barrel (the stand-in keeps no contents; the mod only tests for the class). */
public class BarrelBlock extends Block {
    public BarrelBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
