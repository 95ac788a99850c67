package com.galtalin.vault.asymptotic;

import com.galtalin.vault.menu.AsymptoticVaultMenu;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

/**
 * The vault multiblock. The anchor (CELL 0) holds the block entity and ticker; every other
 * position of the VaultStructure body is this block with CELL 1, and resolves to its anchor.
 * FRAME is the door animation, 0 closed to 60 fully open, stepped by the block entity's tick.
 */
public class AsymptoticVaultBlock extends Block implements EntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;
    public static final IntegerProperty FRAME = IntegerProperty.m_61631_("frame", 0, 60);
    /**
     * 0 = anchor (holds the block entity); 1 = body cell.
     */
    public static final IntegerProperty CELL = IntegerProperty.m_61631_("cell", 0, 1);

    public AsymptoticVaultBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.m_49959_(this.f_49792_.m_61090_()
                .m_61124_(FACING, Direction.NORTH)
                .m_61124_(FRAME, 0)
                .m_61124_(CELL, 0));
    }

    public static boolean isAnchor(BlockState state) {
        return state.m_61143_(CELL) == 0;
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING, FRAME, CELL);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return isAnchor(state) ? new AsymptoticVaultBlockEntity(pos, state) : null;
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
        if (!isAnchor(state) || blockEntityType != AsymptoticVaultBootstrap.ASYMPTOTIC_VAULT_BLOCK_ENTITY.get()) {
            return null;
        }
        return (lvl, pos, blockState, blockEntity) -> AsymptoticVaultBlockEntity.tick(lvl, pos, blockState, (AsymptoticVaultBlockEntity) blockEntity);
    }

    /**
     * The vault faces the placer and its body runs away from them. Placement is refused unless
     * the whole body is free, since VaultStructure.build writes the cells without asking again.
     */
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        Direction facing = context.m_8125_().m_122424_();
        Player player = context.m_43723_();
        if (!VaultStructure.canPlace(context.m_43725_(), context.m_8083_(), facing, player != null && player.m_7500_())) {
            return null;
        }
        return this.m_49966_()
                .m_61124_(FACING, facing)
                .m_61124_(FRAME, 0)
                .m_61124_(CELL, 0);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        if (level.m_5776_() || placer == null || !isAnchor(state)) {
            return;
        }
        VaultStructure.build((ServerLevel) level, pos, state.m_61143_(FACING));
        if (level.m_7702_(pos) instanceof AsymptoticVaultBlockEntity blockEntity) {
            blockEntity.initializeFromPlacement(placer, stack);
        }
    }

    /**
     * Sneak-clicks never get here for this block (AsymptoticVaultInteractionEvents toggles the
     * door). A locked vault only lets its owner in; a closed one starts opening; a fully open one
     * shows its record in AsymptoticVaultMenu.
     */
    @SuppressWarnings("deprecation")
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }
        if (level.m_5776_()) {
            return InteractionResult.SUCCESS;
        }
        BlockPos anchor = isAnchor(state) ? pos : VaultStructure.findController(level, pos);
        if (anchor == null || !(level.m_7702_(anchor) instanceof AsymptoticVaultBlockEntity blockEntity)
                || !(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.PASS;
        }

        if (blockEntity.isLocked() && !blockEntity.canManage(player)) {
            serverPlayer.m_5661_(Component.m_237113_("This vault is locked.").m_130940_(ChatFormatting.RED), true);
            return InteractionResult.CONSUME;
        }
        if (!blockEntity.isFullyOpen()) {
            blockEntity.openForUse();
            return InteractionResult.CONSUME;
        }

        NetworkHooks.openScreen(serverPlayer, new SimpleMenuProvider(
                (containerId, inventory, menuPlayer) -> new AsymptoticVaultMenu(containerId, inventory, anchor),
                Component.m_237115_("menu.arctanias_vault.asymptotic_vault")
        ), anchor);
        return InteractionResult.CONSUME;
    }

    /**
     * Replacing any position with another block (not a FRAME step) tears the structure down
     * without a drop; player breaks go through m_5707_, which drops the vault item.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (level instanceof ServerLevel serverLevel && !VaultStructure.isDestroying() && newState.m_60734_() != this) {
            VaultStructure.destroy(serverLevel, pos, state, null, false);
        }
        super.m_6810_(state, level, pos, newState, movedByPiston);
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        if (level instanceof ServerLevel serverLevel) {
            VaultStructure.destroy(serverLevel, pos, state, player, true);
        }
        super.m_5707_(level, pos, state, player);
    }
}
