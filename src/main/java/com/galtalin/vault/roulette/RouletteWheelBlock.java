/*
 * Defines a roulette wheel block whose state carries a FRAME number from 0 to 15, and whose
 * outline is one fixed box far wider than a single block. The constructor, the state builder and
 * the shape method all work on that one property and that one box.
 */
package com.galtalin.vault.roulette;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * 3D Vault Roulette wheel with a FRAME blockstate (0-15).
 */
public final class RouletteWheelBlock extends Block {
    /**
     * The arguments give FRAME an inclusive range of 0 to 15, which is 16 values.
     */
    public static final IntegerProperty FRAME = IntegerProperty.m_61631_("frame", 0, 15);

    /** Shape reaching past the block's own bounds on every horizontal side. */
    private static final VoxelShape SHAPE =
            Block.m_49796_(-8.25D, 0.0D, -8.25D, 24.25D, 16.0D, 24.25D);

    public RouletteWheelBlock(BlockBehaviour.Properties props) {
        super(props);
        // The block's state starts with FRAME at 0, the lower end of its range.
        this.m_49959_(this.m_49966_().m_61124_(FRAME, 0));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // FRAME is the only property given to the builder.
        builder.m_61104_(new Property[]{FRAME});
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter world, BlockPos pos,
                               CollisionContext context) {
        // Returns the same box for every state and position, so the FRAME value never changes the
        // outline.
        return SHAPE;
    }
}
