/*
 * Routes a right-click on the two-block fabricator to one of its front controls. use resolves the
 * lower (base) block and its block entity, and hitTarget turns the hit point into pixel
 * coordinates on the front face. use then branches on the resulting control code. Handled branches
 * return SUCCESS on the client, some after a visual pulse, and on the server they change the block
 * entity and return CONSUME.
 */
package com.galtalin.vault.fabricator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public final class FabricatorInteractionFix {

    /**
     * Control codes returned by hitTarget; use compares them only for equality, so the numeric
     * values carry no order.
     */
    private static final int HIT_NONE = 0;
    private static final int HIT_PANEL = 1;
    private static final int HIT_ON = 2;
    private static final int HIT_OFF = 3;
    private static final int HIT_DOOR = 4;
    private static final int HIT_SWITCH = 5;

    private FabricatorInteractionFix() {}

    /**
     * True when PART is 1, which basePos treats as the upper of the two blocks.
     */
    private static boolean isTop(BlockState state) {
        return state.m_61143_(FabricatorBlock.PART).intValue() == 1;
    }

    /**
     * Maps a click on the upper block to the block below it, so state and block entity are always
     * read from the base; a base click is returned unchanged.
     */
    private static BlockPos basePos(BlockPos pos, BlockState state) {
        return isTop(state) ? new BlockPos(pos.m_123341_(), pos.m_123342_() - 1, pos.m_123343_()) : pos;
    }

    private static boolean in(double value, double min, double max) {
        return value >= min && value <= max;
    }

    /**
     * The hit point is taken relative to the base block, and facing picks which horizontal axis
     * runs along the front. Both axes are then scaled to 16 pixel units. Depth is ignored, so only
     * the position in the face plane counts. Hits on the upper block give y of 16 or more and
     * match no box.
     */
    private static int hitTarget(BlockHitResult hit, BlockPos base, Direction facing) {
        Vec3 location = hit.m_82450_();
        double wx = location.m_7096_() - base.m_123341_();
        double wy = location.m_7098_() - base.m_123342_();
        double wz = location.m_7094_() - base.m_123343_();
        double u;
        // Flips x or z so u grows left to right as seen from the front; NORTH and any other facing
        // use wx directly.
        if (facing == Direction.EAST) {
            u = wz;
        } else if (facing == Direction.SOUTH) {
            u = 1.0D - wx;
        } else if (facing == Direction.WEST) {
            u = 1.0D - wz;
        } else {
            u = wx;
        }
        double x = u * 16.0D;
        double y = wy * 16.0D;
        // Example: facing NORTH, a hit at base x+0.25 and y+0.5 gives x=4 and y=8, which lies
        // inside the ON box. None of the five boxes overlap, so the check order does not change
        // the result.
        if (in(x, 3.25D, 4.55D) && in(y, 7.25D, 8.55D)) return HIT_ON;
        if (in(x, 0.85D, 2.15D) && in(y, 6.55D, 7.85D)) return HIT_OFF;
        if (in(x, 1.65D, 2.95D) && in(y, 8.15D, 9.45D)) return HIT_DOOR;
        if (in(x, 12.3D, 14.5D) && in(y, 6.8D, 8.5D)) return HIT_SWITCH;
        if (in(x, 5.0D, 11.0D) && in(y, 6.8D, 9.62842712474619D)) return HIT_PANEL;
        return HIT_NONE;
    }

    /**
     * Only the main hand is handled, so the off-hand pass of the same click triggers nothing. Any
     * click that matches no handled case returns PASS.
     */
    public static InteractionResult use(FabricatorBlock block,
                                        BlockState clickedState,
                                        Level level,
                                        BlockPos clickedPos,
                                        Player player,
                                        InteractionHand hand,
                                        BlockHitResult hit) {
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;

        BlockPos base = basePos(clickedPos, clickedState);
        BlockState baseState = level.m_8055_(base);
        // PASS when the block below a top half is not this fabricator block, leaving the click to
        // normal handling.
        if (baseState.m_60734_() != block) return InteractionResult.PASS;

        BlockEntity blockEntity = level.m_7702_(base);
        if (!(blockEntity instanceof FabricatorBlockEntity entity)) return InteractionResult.PASS;

        Direction facing = baseState.m_61143_(FabricatorBlock.FACING);
        int target = hitTarget(hit, base, facing);

        // OFF and ON are checked before the manual-disable gate, so both stay usable while the
        // machine is manually disabled, and OFF toggles that state itself.
        if (target == HIT_OFF) {
            if (level.f_46443_) return InteractionResult.SUCCESS;
            entity.toggleManualDisabled();
            return InteractionResult.CONSUME;
        }
        // On the server the door is closed before the build starts; on the client only the button
        // pulse plays.
        if (target == HIT_ON) {
            if (level.f_46443_) {
                FabricatorButtonPulse.triggerAt(level, base);
                return InteractionResult.SUCCESS;
            }
            entity.closeDoorFromOnButton();
            entity.startBuild();
            return InteractionResult.CONSUME;
        }
        // While manually disabled, door, switch, collect and panel clicks are consumed on both
        // sides without effect.
        if (entity.isManuallyDisabled()) return InteractionResult.CONSUME;
        if (target == HIT_DOOR) {
            if (level.f_46443_) {
                FabricatorControlPulse.triggerDoorAt(level, base);
                return InteractionResult.SUCCESS;
            }
            entity.toggleDoor();
            return InteractionResult.CONSUME;
        }
        if (target == HIT_SWITCH) {
            // Without power, the switch click is still consumed but toggles nothing.
            if (!entity.isPowered()) return level.f_46443_ ? InteractionResult.SUCCESS : InteractionResult.CONSUME;
            if (level.f_46443_) return InteractionResult.SUCCESS;
            entity.toggleAutoOutput();
            return InteractionResult.CONSUME;
        }
        // This has no target test and comes before the PANEL check. So while output is pending and
        // the door is open, a click on the panel or outside any control collects the output
        // instead of opening the screen.
        if (entity.hasPendingOutput() && entity.isDoorOpen()) {
            if (level.f_46443_) return InteractionResult.SUCCESS;
            entity.collectOutput(player);
            return InteractionResult.CONSUME;
        }
        if (target == HIT_PANEL) {
            if (level.f_46443_) return InteractionResult.SUCCESS;
            // The screen opens only for a ServerPlayer; base is written into the open-screen
            // buffer that the client menu reads its position from.
            if (player instanceof ServerPlayer serverPlayer) {
                NetworkHooks.openScreen(serverPlayer, entity, base);
                return InteractionResult.CONSUME;
            }
        }
        // Reached for a click on no control with nothing to collect, and for a server-side PANEL
        // click by a player that is not a ServerPlayer.
        return InteractionResult.PASS;
    }
}
