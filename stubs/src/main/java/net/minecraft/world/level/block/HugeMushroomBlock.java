// Stand-in for the host class net.minecraft.world.level.block.HugeMushroomBlock: a plain replacement, not the original.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/** A huge-mushroom block (the mod only tests for the class). */
public class HugeMushroomBlock extends Block {
    public HugeMushroomBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
