/*
 * Moves a rifting player by one small step per call, built from a forward, strafe, vertical and
 * yaw intent. The step is taken only when it starts or ends overlapping solid blocks, or when the
 * player is already colliding sideways, so it carries the player into and through walls while
 * leaving open-air movement alone. applyIntent validates and clamps the intent, and buildMove
 * turns it into a world-space offset. Block scans over the current and shifted bounding boxes then
 * decide whether to reposition the player, and any step whose shifted box reaches a
 * Blocks.f_50752_ cell is refused.
 */
package com.galtalin.vault.staff;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class RiftStepServerMovement {
    /**
     * Horizontal length of each accepted step; forward plus strafe is normalised to this length,
     * so diagonals are no faster.
     */
    private static final double HORIZONTAL_STEP = 0.34D;
    private static final double MAX_VERTICAL_STEP = 0.24D;
    /**
     * Squared-length threshold, i.e. a length of 0.01; moves at or below it count as no input.
     */
    private static final double MIN_MOVE_SQR = 0.0001D;

    private RiftStepServerMovement() {
    }

    public static void applyIntent(ServerPlayer player, int forward, int strafe, double up, float yaw) {
        if (!StaffRuntime.isRifting(player)) {
            return;
        }
        if (!Double.isFinite(up) || !Float.isFinite(yaw)) {
            return;
        }

        int forwardInput = clampInput(forward);
        int strafeInput = clampInput(strafe);
        // Vertical input is only clamped, not rescaled: up 0.5 becomes 0.24 and up -1 becomes
        // -0.24.
        double verticalInput = clamp(up, -MAX_VERTICAL_STEP, MAX_VERTICAL_STEP);
        ServerLevel level = player.m_284548_();
        Vec3 move = buildMove(forwardInput, strafeInput, verticalInput, yaw);
        // With no meaningful input, horizontal velocity is still zeroed while vertical velocity is
        // kept, so the player does not drift; up 0.01 alone gives exactly 0.0001 and lands here.
        if (move.m_82556_() <= MIN_MOVE_SQR) {
            player.m_20334_(0.0D, player.m_20184_().f_82480_, 0.0D);
            return;
        }

        AABB before = player.m_20191_();
        AABB after = before.m_82383_(move);

        // Checked before the solid tests, so no collision state can carry the player into that
        // block.
        if (intersectsBedrock(level, after)) {
            return;
        }

        boolean startedInside = intersectsSolidNonBedrock(level, before);
        boolean endInside = intersectsSolidNonBedrock(level, after);
        // Outside walls and not pressed against one, nothing happens and ordinary movement
        // applies; startedInside lets an embedded player move out, and endInside lets one move in.
        if (!player.f_19862_ && !startedInside && !endInside) {
            return;
        }

        // The player is placed directly at the offset position rather than given velocity, then
        // horizontal velocity is cleared so no momentum carries on after the step.
        player.m_6021_(player.m_20185_() + move.f_82479_, player.m_20186_() + move.f_82480_, player.m_20189_() + move.f_82481_);
        player.m_20334_(0.0D, player.m_20184_().f_82480_, 0.0D);
    }

    /**
     * Reduces any value to its sign, so a client value of 5 or -300 moves no faster than 1 or -1.
     */
    private static int clampInput(int value) {
        if (value > 0) {
            return 1;
        }
        if (value < 0) {
            return -1;
        }
        return 0;
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    private static Vec3 buildMove(int forward, int strafe, double up, float yaw) {
        double radians = Math.toRadians(yaw);
        // Yaw 0 gives look (0, 0, 1) and left (1, 0, 0); forward 1 with strafe 1 sums to (1, 0,
        // 1), length about 1.414, which is normalised and scaled to about (0.24, 0, 0.24).
        Vec3 look = new Vec3(-((float) Math.sin(radians)), 0.0D, (float) Math.cos(radians));
        Vec3 left = new Vec3(look.f_82481_, 0.0D, -look.f_82479_);
        Vec3 horizontal = look.m_82490_(forward).m_82549_(left.m_82490_(strafe));
        // Zero horizontal input skips normalising a zero vector.
        if (horizontal.m_82556_() > MIN_MOVE_SQR) {
            horizontal = horizontal.m_82541_().m_82490_(HORIZONTAL_STEP);
        }
        return horizontal.m_82520_(0.0D, up, 0.0D);
    }

    private static boolean intersectsSolidNonBedrock(ServerLevel level, AABB aabb) {
        // Corners are floored to block cells and looped inclusively, so every cell the box reaches
        // is visited; the per-block shape test then decides whether there is real overlap.
        BlockPos min = BlockPos.m_274561_(aabb.f_82288_, aabb.f_82289_, aabb.f_82290_);
        BlockPos max = BlockPos.m_274561_(aabb.f_82291_, aabb.f_82292_, aabb.f_82293_);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        for (int x = min.m_123341_(); x <= max.m_123341_(); x++) {
            for (int y = min.m_123342_(); y <= max.m_123342_(); y++) {
                for (int z = min.m_123343_(); z <= max.m_123343_(); z++) {
                    pos.m_122178_(x, y, z);
                    BlockState state = level.m_8055_(pos);
                    // Air and the excluded block are skipped, and partial blocks count only where
                    // their collision boxes actually overlap.
                    if (!state.m_60795_() && !state.m_60713_(Blocks.f_50752_) && collisionShapeIntersects(level, pos, state, aabb)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Cell-level only: unlike the solid test there is no shape check, so a box that merely reaches
     * into a cell holding this block refuses the step.
     */
    private static boolean intersectsBedrock(ServerLevel level, AABB aabb) {
        BlockPos min = BlockPos.m_274561_(aabb.f_82288_, aabb.f_82289_, aabb.f_82290_);
        BlockPos max = BlockPos.m_274561_(aabb.f_82291_, aabb.f_82292_, aabb.f_82293_);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        for (int x = min.m_123341_(); x <= max.m_123341_(); x++) {
            for (int y = min.m_123342_(); y <= max.m_123342_(); y++) {
                for (int z = min.m_123343_(); z <= max.m_123343_(); z++) {
                    pos.m_122178_(x, y, z);
                    BlockState state = level.m_8055_(pos);
                    if (state.m_60713_(Blocks.f_50752_)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static boolean collisionShapeIntersects(Level level, BlockPos pos, BlockState state, AABB aabb) {
        // Shape boxes are block-local, so each is offset to the block position before comparing;
        // an empty collision shape never counts.
        VoxelShape shape = state.m_60812_(level, pos);
        if (shape.m_83281_()) {
            return false;
        }

        for (AABB box : (List<AABB>) shape.m_83299_()) {
            if (box.m_82386_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()).m_82381_(aabb)) {
                return true;
            }
        }
        return false;
    }
}
