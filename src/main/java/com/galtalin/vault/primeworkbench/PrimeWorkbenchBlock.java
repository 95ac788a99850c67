/*
 * A two-block horizontal workbench whose state holds a facing, a MODE from 0 to 4 and a PART of 0
 * for the base or 1 for the side. Placing the base fills the block one step clockwise of its
 * facing with the side half, and breaking either half clears the other. Using either half resolves
 * the base position and opens the screen for the current MODE. A sneaking use on the side where
 * m_5776_ is true opens a client-only screen reflectively, while the other side only consumes it.
 */
package com.galtalin.vault.primeworkbench;

import java.lang.reflect.Method;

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
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

public class PrimeWorkbenchBlock extends HorizontalDirectionalBlock {
    public static final IntegerProperty MODE = IntegerProperty.m_61631_("mode", 0, 4);
    public static final IntegerProperty PART = IntegerProperty.m_61631_("part", 0, 1);

    public PrimeWorkbenchBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(f_54117_, Direction.NORTH).m_61124_(MODE, 0).m_61124_(PART, 0));
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // Every new placement starts as a base half in MODE 0, with its facing taken from
        // m_8125_() passed through m_122424_.
        return m_49966_()
                .m_61124_(f_54117_, context.m_8125_().m_122424_())
                .m_61124_(MODE, 0)
                .m_61124_(PART, 0);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        super.m_7926_(builder);
        builder.m_61104_(f_54117_, MODE, PART);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        if (level.m_5776_()) {
            return;
        }
        // Only a base half places a partner. For example, a base facing NORTH at (10, 64, 5) puts
        // its side half at (11, 64, 5).
        if ((Integer) state.m_61143_(PART) != 0) {
            return;
        }
        BlockPos sidePos = sideOffset(pos, (Direction) state.m_61143_(f_54117_), 1);
        BlockState sideState = level.m_8055_(sidePos);
        // If m_60795_ reports that the side block is occupied, the base stays a single block with
        // no side half.
        if (sideState != null && !sideState.m_60795_()) {
            return;
        }
        // The copied state keeps the facing and MODE and changes only PART.
        level.m_7731_(sidePos, state.m_61124_(PART, 1), 3);
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        if (!level.m_5776_()) {
            BlockPos otherPos = otherPartPos(pos, state);
            BlockState otherState = level.m_8055_(otherPos);
            // The instanceof check stops an unrelated block standing where the partner would be
            // from being replaced.
            if (otherState != null && otherState.m_60734_() instanceof PrimeWorkbenchBlock) {
                level.m_7731_(otherPos, Blocks.f_50016_.m_49966_(), 3);
            }
        }
        super.m_5707_(level, pos, state, player);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Only main-hand use is handled, and an off-hand use passes.
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }

        int mode = (Integer) state.m_61143_(MODE);
        boolean sneaking = player.m_6144_();
        // Both halves resolve to the base, so either one opens the same menu at the same position.
        BlockPos basePos = basePos(pos, state);

        if (level.m_5776_()) {
            if (sneaking) {
                openClientOnlyScreen(mode, basePos);
            }
            // This branch returns SUCCESS whether or not the player sneaked, and only a sneak
            // opens the client-only screen.
            return InteractionResult.SUCCESS;
        }

        if (sneaking) {
            // A sneak on this side opens nothing, because the screen comes from the reflective
            // call on the other side.
            return InteractionResult.CONSUME;
        }

        if (mode == 0) {
            PrimeWorkbenchCraftingOpener.open(player, level, basePos);
        } else if (mode == 1) {
            PrimeWorkbenchSmeltingOpener.open(player, level, basePos);
        } else if (mode == 2) {
            PrimeWorkbenchAnvilOpener.open(player, level, basePos);
        } else if (mode == 3) {
            PrimeWorkbenchBrewingOpener.open(player, level, basePos);
        } else if (mode == 4) {
            PrimeWorkbenchStonecuttingOpener.open(player, level, basePos);
        }

        // MODE can only hold 0 to 4, so one branch above always runs, and the method then returns
        // CONSUME.
        return InteractionResult.CONSUME;
    }

    private static BlockPos basePos(BlockPos pos, BlockState state) {
        if ((Integer) state.m_61143_(PART) == 0) {
            return pos;
        }

        // This step reverses the placement offset: a side half facing NORTH at (11, 64, 5) maps
        // back to (10, 64, 5).
        return sideOffset(pos, (Direction) state.m_61143_(f_54117_), -1);
    }

    private static BlockPos otherPartPos(BlockPos pos, BlockState state) {
        int part = (Integer) state.m_61143_(PART);
        return sideOffset(pos, (Direction) state.m_61143_(f_54117_), part == 0 ? 1 : -1);
    }

    /**
     * Moves along the direction clockwise of the facing, and a negative steps value moves the
     * opposite way.
     */
    private static BlockPos sideOffset(BlockPos pos, Direction direction, int steps) {
        return offset(pos, clockwise(direction), steps);
    }

    private static Direction clockwise(Direction direction) {
        if (direction == Direction.NORTH) {
            return Direction.EAST;
        }
        if (direction == Direction.EAST) {
            return Direction.SOUTH;
        }
        if (direction == Direction.SOUTH) {
            return Direction.WEST;
        }
        if (direction == Direction.WEST) {
            return Direction.NORTH;
        }

        // UP and DOWN are the only other Direction values, and both fall through to EAST.
        return Direction.EAST;
    }

    private static BlockPos offset(BlockPos pos, Direction direction, int distance) {
        int dx = 0;
        int dz = 0;

        if (direction == Direction.NORTH) {
            dz = -distance;
        } else if (direction == Direction.SOUTH) {
            dz = distance;
        } else if (direction == Direction.EAST) {
            dx = distance;
        } else if (direction == Direction.WEST) {
            dx = -distance;
        }

        // Y is kept as it is, and a direction other than the four horizontals leaves the position
        // unchanged.
        return new BlockPos(pos.m_123341_() + dx, pos.m_123342_(), pos.m_123343_() + dz);
    }

    // Loaded reflectively so the client-only class is never touched on a dedicated server.
    private static void openClientOnlyScreen(int mode, BlockPos basePos) {
        try {
            // If the class is missing or the call fails, the Throwable is swallowed and no screen
            // opens.
            Class<?> clientOnlyClass = Class.forName("com.galtalin.vault.client.primeworkbench.PrimeWorkbenchClientOnly");
            Method open = clientOnlyClass.getMethod("open", int.class, BlockPos.class);
            open.invoke(null, mode, basePos);
        } catch (Throwable ignored) {
        }
    }
}
