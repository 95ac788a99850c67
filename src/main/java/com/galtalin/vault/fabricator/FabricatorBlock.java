/*
 * Defines a two-block-tall machine that faces horizontally: the base half (PART 0) owns the
 * FabricatorBlockEntity and its ticker, and the top half (PART 1) only marks the cell above it.
 * Placement first checks that there is room above, then m_6402_ writes the top once the base
 * exists. Removing either half removes its partner, and the base drops its contents first. Clicks
 * on either half go to FabricatorInteractionFix.use. The state definition also carries whatever
 * properties FabricatorLight.addState adds.
 */
package com.galtalin.vault.fabricator;

import com.galtalin.vault.finalization.FabricatorLight;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class FabricatorBlock extends HorizontalDirectionalBlock implements EntityBlock {

    public static final DirectionProperty FACING = f_54117_;

    /**
     * Which half of the two-block structure this state represents.
     * 0 = base (holds the block entity); 1 = top.
     */
    public static final IntegerProperty PART = IntegerProperty.m_61631_("part", 0, 1);

    private static final int HIT_NONE = 0;
    private static final int HIT_PANEL = 1;
    private static final int HIT_ON = 2;
    private static final int HIT_OFF = 3;

    public FabricatorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.m_49959_(this.f_49792_.m_61090_()
                .m_61124_(FACING, Direction.NORTH)
                .m_61124_(PART, 0));
    }

    /**
     * above and below build one-block vertical neighbours and are how every method here moves
     * between the two halves.
     */
    private static BlockPos above(BlockPos pos) {
        return new BlockPos(pos.m_123341_(), pos.m_123342_() + 1, pos.m_123343_());
    }

    private static BlockPos below(BlockPos pos) {
        return new BlockPos(pos.m_123341_(), pos.m_123342_() - 1, pos.m_123343_());
    }

    /**
     * Only PART 1 is a top; PART's range is 0 to 1, so every other state is a base.
     */
    public static boolean isTop(BlockState state) {
        return state.m_61143_(PART) == 1;
    }

    /** The base (interactive) position for a state, regardless of which half was hit. */
    public static BlockPos basePos(BlockPos pos, BlockState state) {
        // Only the base position has a block entity (see m_142194_), so this is the position to
        // look one up at.
        return isTop(state) ? below(pos) : pos;
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        BlockPos pos = context.m_8083_();
        if (!context.m_43725_().m_8055_(above(pos)).m_60795_()) return null;
        return this.m_49966_()
                .m_61124_(FACING, context.m_8125_().m_122424_())
                .m_61124_(PART, 0);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // FabricatorLight.addState contributes its properties before FACING and PART are added;
        // any property this class sets on a state has to be declared in this builder.
        FabricatorLight.addState(builder);
        builder.m_61104_(FACING, PART);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // Only the base writes the top half, and only when level.f_46443_ is false. The top is
        // built from m_49966_ with just FACING copied, so other base properties, such as any
        // FabricatorLight adds, are not carried across.
        if (level.f_46443_ || isTop(state)) return;
        BlockState top = this.m_49966_()
                .m_61124_(FACING, state.m_61143_(FACING))
                .m_61124_(PART, 1);
        level.m_7731_(above(pos), top, 3);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        // Every click on either half goes straight to FabricatorInteractionFix.use with this block
        // and the unmodified hit result.
        return FabricatorInteractionFix.use(this, state, level, pos, player, hand, hit);
    }

    private static int hitTarget(BlockHitResult hit, BlockPos base, Direction facing) {
        Vec3 loc = hit.m_82450_();
        double localX = loc.m_7096_() - base.m_123341_();
        double localY = loc.m_7098_() - base.m_123342_();
        double localZ = loc.m_7094_() - base.m_123343_();
        double u;
        if (facing == Direction.EAST) {
            u = localZ;
        } else if (facing == Direction.SOUTH) {
            u = 1.0D - localX;
        } else if (facing == Direction.WEST) {
            u = 1.0D - localZ;
        } else {
            u = localX;
        }
        double px = u * 16.0D;
        double py = localY * 16.0D;
        if (px >= 0.7D && px <= 2.3D && py >= 8.0D && py <= 9.3D) return HIT_ON;
        if (px >= 0.7D && px <= 2.3D && py >= 6.7D && py < 8.0D) return HIT_OFF;
        if (px >= 4.5D && px <= 11.5D && py >= 6.55D && py <= 9.95D) return HIT_PANEL;
        return HIT_NONE;
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean drops) {
        // Cleanup runs only when the block itself changes, so a state-only update on the same
        // block, such as a FACING or FabricatorLight property change, leaves the contents and the
        // partner half alone.
        if (state.m_60734_() != newState.m_60734_()) {
            // Only the base can hold the block entity, so only it drops contents, and it does so
            // before the partner is removed.
            if (!isTop(state) && level.m_7702_(pos) instanceof FabricatorBlockEntity fabricator) {
                fabricator.dropContents(level, pos);
            }
            BlockPos other = isTop(state) ? below(pos) : above(pos);
            // The partner is removed only if it is still this block, so a half that was already
            // replaced or missing is left untouched.
            if (level.m_8055_(other).m_60734_() == this) {
                level.m_7471_(other, false);
            }
        }
        super.m_6810_(state, level, pos, newState, drops);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // MODEL keeps the block's own model rendered; the block entity's FabricatorRenderer is
        // registered separately in FabricatorClientEvents.
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // The top returns null, so block-entity lookups such as FabricatorButtonPulse.triggerAt
        // find nothing at a top position unless given basePos.
        return isTop(state) ? null : new FabricatorBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // A ticker is returned only for the base and only for the registered
        // FABRICATOR_BLOCK_ENTITY type; that type check is what lets the lambda cast to
        // FabricatorBlockEntity. No side check is made, so the same ticker is returned for any
        // level.
        if (isTop(state) || type != FabricatorBootstrap.FABRICATOR_BLOCK_ENTITY.get()) return null;
        return (lvl, pos, ignoredState, blockEntity) -> FabricatorBlockEntity.tick(lvl, pos, ignoredState, (FabricatorBlockEntity) blockEntity);
    }
}
