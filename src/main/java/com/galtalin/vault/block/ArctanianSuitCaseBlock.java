/*
 * Block for one colour variant and one piece of a suit case (bottom, middle or top, closed or
 * open, front or side), facing horizontally with a POWERED flag. Placement turns it toward the
 * player and, for non-base variants, reads the redstone signal. On the server, and only while the
 * suit case config flag is on, neighbour changes, placement of a closed bottom, main-hand use and
 * breaking are passed to ArctanianSuitCaseEvents. Only bottom front pieces create a block entity.
 */
package com.galtalin.vault.block;

import com.galtalin.vault.block.entity.ArctanianSuitCaseBlockEntity;
import com.galtalin.vault.config.ArctaniasVaultConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ArctanianSuitCaseBlock extends HorizontalDirectionalBlock implements EntityBlock {
    /**
     * Reuses the vanilla powered property so the state holds the last redstone reading.
     */
    public static final BooleanProperty POWERED = BlockStateProperties.f_61448_;

    private final ArctanianSuitCaseData.Variant variant;
    private final ArctanianSuitCaseData.Part part;

    public ArctanianSuitCaseBlock(BlockBehaviour.Properties properties, ArctanianSuitCaseData.Variant variant, ArctanianSuitCaseData.Part part) {
        super(properties);
        this.variant = variant;
        this.part = part;
        // Default state faces SOUTH and is unpowered.
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(f_54117_, Direction.SOUTH).m_61124_(POWERED, false));
    }

    public ArctanianSuitCaseData.Variant variant() {
        return variant;
    }

    public ArctanianSuitCaseData.Part part() {
        return part;
    }

    /**
     * Among the PARTS constants only BOTTOM passes: vertical level 0, closed, not a side piece.
     */
    public boolean isBottomClosedItemBlock() {
        return part.verticalPart() == 0 && !part.open() && !part.side();
    }

    /**
     * A null variant counts as non-base; in VARIANTS only the first entry has an empty suffix.
     */
    private boolean isBaseVariant() {
        return variant != null && variant.suffix().isEmpty();
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // Base variants always start unpowered; others take the signal present at the placement
        // position.
        boolean powered = !isBaseVariant() && context.m_43725_().m_276867_(context.m_8083_());
        // Facing is the opposite of the player's horizontal look, so the front faces the placer.
        return this.m_49966_().m_61124_(f_54117_, context.m_8125_().m_122424_()).m_61124_(POWERED, powered);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_54117_, POWERED);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter getter, BlockPos pos, CollisionContext context) {
        // Collision is a full cube in every state.
        return Shapes.m_83144_();
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos fromPos, boolean moving) {
        super.m_6861_(state, level, pos, neighborBlock, fromPos, moving);
        // The client, and a disabled feature, get only the vanilla neighbour handling.
        if (level.m_5776_() || !ArctaniasVaultConfig.SUIT_CASE_ENABLED.get()) {
            return;
        }

        if (isBaseVariant()) {
            // Base variants ignore redstone and only clear a POWERED flag left set, writing just
            // when it is true.
            if (state.m_61143_(POWERED)) {
                level.m_7731_(pos, state.m_61124_(POWERED, false), 3);
            }
            return;
        }

        ArctanianSuitCaseEvents.updateRedstonePower((ServerLevel) level, pos, state);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        // Only the closed bottom piece starts onBottomPlaced, so placing other pieces triggers
        // nothing.
        if (level.m_5776_() || !isBottomClosedItemBlock() || !ArctaniasVaultConfig.SUIT_CASE_ENABLED.get()) {
            return;
        }
        ArctanianSuitCaseEvents.onBottomPlaced((ServerLevel) level, pos, state, variant);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult result) {
        // The off-hand pass is ignored so one click is handled once.
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }
        // The client reports SUCCESS without acting; the server does the work through onUse and
        // returns CONSUME.
        if (level.m_5776_()) {
            return InteractionResult.SUCCESS;
        }
        // With the feature off, PASS lets other handling proceed.
        if (!ArctaniasVaultConfig.SUIT_CASE_ENABLED.get()) {
            return InteractionResult.PASS;
        }

        ArctanianSuitCaseEvents.onUse((ServerLevel) level, pos, state, player);
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // The events run before super, while the broken block's state is still in the world.
        if (!level.m_5776_() && ArctaniasVaultConfig.SUIT_CASE_ENABLED.get()) {
            ArctanianSuitCaseEvents.onBroken((ServerLevel) level, pos, state, player);
        }
        super.m_5707_(level, pos, state, player);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Only vertical level 0 front pieces (BOTTOM and BOTTOM_OPEN) get a block entity; a null
        // part gets none.
        if (part() == null || part().verticalPart() != 0 || part().side()) {
            return null;
        }
        return new ArctanianSuitCaseBlockEntity(pos, state);
    }
}
