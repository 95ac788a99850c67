// Stand-in for the host class net.minecraft.world.level.block.RotatedPillarBlock: a plain replacement, not the original.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/** A log-like pillar block (the mod only tests for the class). */
public class RotatedPillarBlock extends Block {
    public RotatedPillarBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
