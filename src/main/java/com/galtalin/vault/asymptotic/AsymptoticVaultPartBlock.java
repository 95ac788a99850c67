/*
 * Defines the invisible filler blocks of a multi-block vault. Each part finds its controller
 * through VaultStructure and hands use and break handling to it. TYPE, from 0 to 2, picks the
 * part's shape, and ACTIVE is a second state flag that defaults to false.
 */
package com.galtalin.vault.asymptotic;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class AsymptoticVaultPartBlock extends Block
{
    public static final IntegerProperty TYPE = IntegerProperty.m_61631_("type", 0, 2);
    public static final BooleanProperty ACTIVE = BooleanProperty.m_61465_("active");

    public AsymptoticVaultPartBlock(BlockBehaviour.Properties properties)
    {
        super(properties);
        m_49959_(f_49792_.m_61090_()
                .m_61124_(TYPE, 0)
                .m_61124_(ACTIVE, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder)
    {
        // Both properties must be declared here, or setting them in the default state above would
        // fail.
        builder.m_61104_(TYPE, ACTIVE);
    }

    @Override
    public RenderShape m_7514_(BlockState state)
    {
        // INVISIBLE stops the block model from rendering, while the shapes below still apply.
        return RenderShape.INVISIBLE;
    }

    private VoxelShape partShape(BlockState state)
    {
        // TYPE 1 takes Shapes.m_83040_, while types 0 and 2 share Shapes.m_83144_; both the
        // collision and the outline use this shape.
        return state.m_61143_(TYPE) == 1 ? Shapes.m_83040_() : Shapes.m_83144_();
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context)
    {
        return partShape(state);
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context)
    {
        return partShape(state);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit)
    {
        // Use is forwarded with the anchor's own state and position, so clicking a part acts like
        // clicking the controller. With no controller, or with a non-vault block at the anchor,
        // the call passes.
        BlockPos anchor = VaultStructure.findController(level, pos);
        if (anchor == null)
        {
            return InteractionResult.PASS;
        }
        BlockState anchorState = level.m_8055_(anchor);
        if (anchorState.m_60734_() instanceof AsymptoticVaultBlock block)
        {
            return block.m_6227_(anchorState, level, anchor, player, hand, hit);
        }
        return InteractionResult.PASS;
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player)
    {
        // The whole structure is destroyed once, from the anchor, and only when m_5776_ is false;
        // the super call runs in every case.
        if (!level.m_5776_())
        {
            BlockPos anchor = VaultStructure.findController(level, pos);
            if (anchor != null)
            {
                VaultStructure.destroy((ServerLevel) level, anchor, level.m_8055_(anchor), player, true);
            }
        }
        super.m_5707_(level, pos, state, player);
    }
}
