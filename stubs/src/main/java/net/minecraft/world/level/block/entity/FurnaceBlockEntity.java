// Stand-in for the host class net.minecraft.world.level.block.entity.FurnaceBlockEntity: a plain replacement, not the original.
package net.minecraft.world.level.block.entity;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** The furnace's block entity. */
public class FurnaceBlockEntity extends AbstractFurnaceBlockEntity {
    /** The furnace's block-entity type (the stand-in has no furnace block, so no block is valid for it). */
    public static final BlockEntityType<FurnaceBlockEntity> TYPE = new BlockEntityType<>(FurnaceBlockEntity::new, Set.of());

    public FurnaceBlockEntity(BlockPos pos, BlockState state) {
        super(TYPE, pos, state);
    }
}
