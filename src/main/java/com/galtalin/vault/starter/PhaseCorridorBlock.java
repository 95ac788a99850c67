/*
 * Block whose outline shape is always the Shapes.m_83144_ shape, while its collision shape
 * switches to Shapes.m_83040_ whenever StarterWeaponsEvents.canPassPhase allows it for this
 * position and collision context, so passage is decided again on each collision query.
 */
package com.galtalin.vault.starter;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class PhaseCorridorBlock extends Block {
    public PhaseCorridorBlock(BlockBehaviour.Properties properties) {
        // The state lambda ignores its argument, so every state of this block gets the same value,
        // 14.
        super(properties.m_60955_().m_60953_(state -> 14));
    }

    @Override public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.m_83144_();
    }

    @Override public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return StarterWeaponsEvents.canPassPhase(level, pos, context) ? Shapes.m_83040_() : Shapes.m_83144_();
    }
}
