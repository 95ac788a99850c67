/*
 * Defines a vault block that fills a 2x2 footprint: one anchor block that carries the block entity
 * and ticker, plus three cell blocks. Placement requires all four positions to be air; m_6402_
 * then fills the cells and initialises the entity from the placed item. A click on any part is
 * routed to the anchor, where sneaking toggles the vault open and a plain click reaches the
 * inherited behaviour only once the vault is fully open. Breaking any part tears down the whole
 * footprint through destroyMinor, which a static flag guards so the air replacements it makes do
 * not re-enter it.
 */
package com.galtalin.vault.asymptotic;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class MinorAshenAgeVaultBlock extends AsymptoticVaultBlock {
    /**
     * A full-width box two blocks tall, used as both the outline and the collision shape of every
     * part.
     */
    private static final VoxelShape MINOR_SHAPE = Shapes.m_83048_(0.0D, 0.0D, 0.0D, 1.0D, 2.0D, 1.0D);
    /**
     * Set while destroyMinor runs, so removal callbacks caused by its own block changes are
     * ignored; being static, it is shared by all instances and levels.
     */
    private static boolean destroyingMinor;

    public MinorAshenAgeVaultBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Only the anchor gets a block entity; cells have none and reach the anchor through
        // controllerPos.
        return AsymptoticVaultBlock.isAnchor(state)
                ? new MinorAshenAgeVaultBlockEntity(pos, state)
                : null;
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
        if (!AsymptoticVaultBlock.isAnchor(state)) {
            return null;
        }
        // A ticker is supplied only for the expected entity type, which keeps the cast in the
        // lambda valid.
        if (blockEntityType != MinorAshenAgeVaultBootstrap.MINOR_ASHEN_AGE_VAULT_BLOCK_ENTITY.get()) {
            return null;
        }
        return (lvl, pos, blockState, blockEntity) -> AsymptoticVaultBlockEntity.tick(lvl, pos, blockState, (AsymptoticVaultBlockEntity) blockEntity);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // The vault faces back toward the player; returning null refuses placement when any of the
        // four footprint positions is not air.
        Direction facing = context.m_8125_().m_122424_();
        BlockPos anchor = context.m_8083_();
        Level level = context.m_43725_();
        for (BlockPos pos : occupiedPositions(anchor, facing)) {
            if (!level.m_8055_(pos).m_60795_()) {
                return null;
            }
        }

        return this.m_49966_()
                .m_61124_(FACING, facing)
                .m_61124_(FRAME, 0)
                .m_61124_(CELL, 0);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        // Cells are placed and the entity set up only on the server, for a real placer, and only
        // for the anchor state.
        if (level.m_5776_() || placer == null || !AsymptoticVaultBlock.isAnchor(state)) {
            return;
        }

        ServerLevel serverLevel = (ServerLevel) level;
        Direction facing = state.m_61143_(FACING);
        BlockState cell = this.m_49966_()
                .m_61124_(FACING, facing)
                .m_61124_(FRAME, 0)
                .m_61124_(CELL, 1);

        BlockPos[] positions = occupiedPositions(pos, facing);
        // Index 0 is the anchor itself, so cells start at 1; flag 3 updates neighbours and sends
        // the change to clients.
        for (int i = 1; i < positions.length; i++) {
            serverLevel.m_7731_(positions[i], cell, 3);
        }

        if (level.m_7702_(pos) instanceof AsymptoticVaultBlockEntity blockEntity) {
            blockEntity.initializeFromPlacement(placer, stack);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return MINOR_SHAPE;
    }

    @SuppressWarnings("deprecation")
    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return MINOR_SHAPE;
    }

    @SuppressWarnings("deprecation")
    @Override
    public InteractionResult m_6227_(
            BlockState state,
            Level level,
            BlockPos pos,
            Player player,
            InteractionHand hand,
            BlockHitResult hit
    ) {
        // Off-hand clicks pass so the interaction is not handled twice; the client reports success
        // and leaves the logic to the server.
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }
        if (level.m_5776_()) {
            return InteractionResult.SUCCESS;
        }
        if (!(level instanceof ServerLevel serverLevel)) {
            return InteractionResult.PASS;
        }

        // A click on any cell resolves to the anchor, and the inherited handler is later called
        // with the anchor's state and position.
        BlockPos controllerPos = controllerPos(serverLevel, pos, state);
        if (controllerPos == null) {
            return InteractionResult.PASS;
        }
        BlockState controllerState = serverLevel.m_8055_(controllerPos);
        if (!(serverLevel.m_7702_(controllerPos) instanceof AsymptoticVaultBlockEntity blockEntity)) {
            return InteractionResult.PASS;
        }

        if (player.m_6144_()) {
            blockEntity.getRecord();
            blockEntity.toggleOpen();
            return InteractionResult.CONSUME;
        }

        blockEntity.getRecord();
        // While the vault is not fully open, the click is consumed without opening anything.
        if (!blockEntity.isFullyOpen()) {
            return InteractionResult.CONSUME;
        }

        return super.m_6227_(controllerState, serverLevel, controllerPos, player, hand, hit);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Covers removal other than a player break: when the block turns into something else, the
        // footprint is cleared without a drop. State changes within this block and nested calls
        // from destroyMinor are ignored.
        if (!level.m_5776_() && !destroyingMinor && newState.m_60734_() != this) {
            destroyMinor(level, pos, state, null, false);
        }
        super.m_6810_(state, level, pos, newState, movedByPiston);
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // A player break clears the footprint and drops the vault item holding the entity's data.
        if (!level.m_5776_()) {
            destroyMinor(level, pos, state, player, true);
        }
    }

    /**
     * The anchor, one step forward, one step to the right (clockwise) and the diagonal;
     * controllerPos reverses these offsets.
     */
    private static BlockPos[] occupiedPositions(BlockPos anchor, Direction facing) {
        Direction right = facing.m_122427_();
        return new BlockPos[] {
                anchor,
                anchor.m_121945_(facing),
                anchor.m_121945_(right),
                anchor.m_121945_(facing).m_121945_(right)
        };
    }

    private static BlockPos controllerPos(ServerLevel level, BlockPos pos, BlockState state) {
        if (state.m_60734_() == MinorAshenAgeVaultBootstrap.MINOR_ASHEN_AGE_VAULT.get() && AsymptoticVaultBlock.isAnchor(state)) {
            return pos;
        }

        // walk back from a cell block towards the anchor of the 2x2 footprint
        Direction facing = state.m_61143_(FACING);
        // Example: facing NORTH puts the cells north, east and north-east of the anchor; from the
        // north-east cell, stepping south and then west lands on it.
        Direction back = facing.m_122424_();
        Direction left = facing.m_122428_();
        for (BlockPos controllerPos : new BlockPos[] {
                pos,
                pos.m_121945_(back),
                pos.m_121945_(left),
                pos.m_121945_(back).m_121945_(left)
        }) {
            BlockState candidate = level.m_8055_(controllerPos);
            if (candidate.m_60734_() == MinorAshenAgeVaultBootstrap.MINOR_ASHEN_AGE_VAULT.get() && AsymptoticVaultBlock.isAnchor(candidate)) {
                return controllerPos;
            }
        }

        // Null when no anchor of this block lies in reach, as for an orphaned cell; callers then
        // do nothing.
        return null;
    }

    private void destroyMinor(Level level, BlockPos pos, BlockState state, Player player, boolean dropFullVault) {
        // Returns at once while a teardown is already under way.
        if (!(level instanceof ServerLevel serverLevel) || destroyingMinor) {
            return;
        }
        destroyingMinor = true;
        try {
            BlockPos controllerPos = controllerPos(serverLevel, pos, state);
            if (controllerPos == null) {
                return;
            }
            // When pos is the anchor, the passed state is used, because during removal the level
            // may already hold the new state there.
            BlockState controllerState = controllerPos.equals(pos) ? state : serverLevel.m_8055_(controllerPos);
            if (controllerState.m_60734_() != this || !AsymptoticVaultBlock.isAnchor(controllerState)) {
                return;
            }

            Direction facing = controllerState.m_61143_(FACING);
            ItemStack drop = new ItemStack(MinorAshenAgeVaultBootstrap.MINOR_ASHEN_AGE_VAULT_ITEM.get());
            if (serverLevel.m_7702_(controllerPos) instanceof AsymptoticVaultBlockEntity blockEntity) {
                blockEntity.writeToItem(drop);
                blockEntity.prepareForRemoval();
            }

            // Only positions still holding this block are cleared, so other blocks in the
            // footprint survive; each air placement re-enters m_6810_, which the flag turns away.
            for (BlockPos occupied : occupiedPositions(controllerPos, facing)) {
                if (serverLevel.m_8055_(occupied).m_60734_() == this) {
                    serverLevel.m_7731_(occupied, Blocks.f_50016_.m_49966_(), 3);
                }
            }

            // The item spawns at the anchor's centre; removals that come through m_6810_ pass
            // false and drop nothing.
            if (dropFullVault && !drop.m_41619_()) {
                serverLevel.m_7967_(new ItemEntity(
                        serverLevel,
                        controllerPos.m_123341_() + 0.5D,
                        controllerPos.m_123342_() + 0.5D,
                        controllerPos.m_123343_() + 0.5D,
                        drop));
            }
        } finally {
            // Reset in finally so an exception cannot leave every later teardown blocked.
            destroyingMinor = false;
        }
    }

    /**
     * Returns a box one block wide and two tall, offset one block from the origin and chosen by
     * the facing's name; NORTH and SOUTH share the same box.
     */
    private static VoxelShape shiftedMinorShape(BlockState state) {
        Direction direction = state.m_61143_(FACING);
        String name = direction.name();
        if (name.equals("NORTH")) {
            return Shapes.m_83048_(-1.0D, 0.0D, 0.0D, 0.0D, 2.0D, 1.0D);
        }
        if (name.equals("SOUTH")) {
            return Shapes.m_83048_(-1.0D, 0.0D, 0.0D, 0.0D, 2.0D, 1.0D);
        }
        if (name.equals("EAST")) {
            return Shapes.m_83048_(0.0D, 0.0D, -1.0D, 1.0D, 2.0D, 0.0D);
        }
        return Shapes.m_83048_(0.0D, 0.0D, 1.0D, 1.0D, 2.0D, 2.0D);
    }
}
