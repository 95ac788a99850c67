/*
 * Runs a fabricator block's per-tick effects, calling FabricatorAudio.tick first and then taking
 * one of two branches on the level flag f_46443_. When the flag is false, it closes the door on a
 * manual disable or after a long open spell, and routes pending output. When the flag is true, it
 * spawns red dust along fixed wire segments while the block is powered, rotated to the block's
 * facing. Per-block counters live in weak maps keyed by the block entity, so they need no explicit
 * cleanup.
 */
package com.galtalin.vault.fabricator;

import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.world.level.Level;

import org.joml.Vector3f;

public final class FabricatorRuntimeEffects {
    /**
     * Counts consecutive ticks the door has been open; the entry is dropped as soon as the door is
     * seen closed, so the count restarts each time it opens.
     */
    private static final WeakHashMap<FabricatorBlockEntity, Integer> DOOR_OPEN_TICKS = new WeakHashMap<>();
    private static final WeakHashMap<FabricatorBlockEntity, Integer> PARTICLE_TICKS = new WeakHashMap<>();
    private static final DustParticleOptions RED_DUST =
            new DustParticleOptions(new Vector3f(1.0F, 0.0F, 0.0F), 0.2F);
    /**
     * Each row is a segment {x1, y1, z1, x2, y2, z2} in sixteenths of a block, in the block's
     * unrotated frame; spawn turns u=x and v=z into world axes.
     */
    private static final double[][] WIRE_LINES = {
            {1.5, 0.0, 0.05, 1.5, 6.7, 0.05},
            {11.9, 6.3, 0.05, 1.6, 6.3, 0.05},
            {2.4, 7.9, 0.05, 3.4, 7.9, 0.05},
            {11.9, 7.9, 0.05, 12.6, 7.9, 0.05},
            {2.3, 8.3, 0.05, 2.3, 7.8, 0.05},
            {3.9, 6.4, 0.05, 3.9, 7.4, 0.05},
            {7.7, 6.4, 0.05, 7.7, 7.8, 0.05},
            {12.0, 6.2, 0.05, 12.0, 7.8, 0.05},
            {1.5, -0.05, 0.0, 1.5, -0.05, 6.8}
    };
    private FabricatorRuntimeEffects() {}

    /**
     * Passes strength through only while active, otherwise returns 0.
     */
    public static float gateBlackout(float strength, boolean active) {
        return active ? strength : 0.0F;
    }

    public static void tick(Level level, BlockPos pos, FabricatorBlockEntity blockEntity) {
        FabricatorAudio.tick(level, pos, blockEntity);
        if (!level.f_46443_) {
            if (blockEntity.isManuallyDisabled() && !blockEntity.isDoorClosed()) {
                blockEntity.closeDoorFromOnButton();
            }

            if (blockEntity.isDoorOpen()) {
                int openTicks = DOOR_OPEN_TICKS.getOrDefault(blockEntity, 0) + 1;
                // 20 * 20 gives 400 consecutive open ticks before the door is closed
                // automatically.
                if (openTicks >= 20 * 20) {
                    DOOR_OPEN_TICKS.remove(blockEntity);
                    blockEntity.closeDoorFromOnButton();
                } else {
                    DOOR_OPEN_TICKS.put(blockEntity, openTicks);
                }
            } else {
                DOOR_OPEN_TICKS.remove(blockEntity);
            }

            // Output is routed only when it is powered, not building and has something pending.
            if (blockEntity.isAutoOutputEnabled() && blockEntity.isPowered()
                    && !blockEntity.isBuilding() && blockEntity.hasPendingOutput()) {
                blockEntity.routePendingOutput();
            }

            return;
        }

        // Resetting the counter when power is lost makes the animation restart from the first
        // point when power returns.
        if (!blockEntity.isPowered()) {
            PARTICLE_TICKS.remove(blockEntity);
            return;
        }

        int tick = PARTICLE_TICKS.getOrDefault(blockEntity, 0) + 1;
        PARTICLE_TICKS.put(blockEntity, tick);
        // Only every fourth tick spawns particles.
        if ((tick & 3) != 0) return;

        Direction facing = blockEntity.m_58900_().m_61143_(FabricatorBlock.FACING);
        // tick >> 2 counts spawning ticks, and % 5 cycles five points along each segment; for
        // example tick 8 gives 2 % 5 = 2, so progress 0.5 is the segment midpoint, and tick 20
        // gives 5 % 5 = 0, back to the start.
        double progress = ((tick >> 2) % 5) / 4.0;
        for (double[] segment : WIRE_LINES) {
            double x = segment[0] + (segment[3] - segment[0]) * progress;
            double y = segment[1] + (segment[4] - segment[1]) * progress;
            double z = segment[2] + (segment[5] - segment[2]) * progress;
            double particleX = x / 16.0;
            double particleY = y / 16.0;
            double particleZ = z / 16.0;
            // Points on the front face are pushed 1.5/80 block outward, and points below y 0 are
            // dropped 1/160 block, so the dust sits just outside the surface.
            if (z <= 0.1) particleZ -= 1.5 / 80.0;
            if (y < 0.0) particleY -= 1.0 / 160.0;
            spawn(level, pos, facing, particleX, particleY, particleZ);
        }
    }

    /**
     * Rotates local (u, v) into block offsets by facing; EAST gives x = 1 - v and z = u, so u 0.25
     * and v 0 become x 1.0 and z 0.25; any other facing not listed uses u and v unchanged.
     */
    private static void spawn(Level level, BlockPos pos, Direction facing, double u, double y, double v) {
        double x;
        double z;
        if (facing == Direction.EAST) {
            x = 1.0 - v;
            z = u;
        } else if (facing == Direction.SOUTH) {
            x = 1.0 - u;
            z = 1.0 - v;
        } else if (facing == Direction.WEST) {
            x = v;
            z = 1.0 - u;
        } else {
            x = u;
            z = v;
        }

        level.m_7106_(RED_DUST, pos.m_123341_() + x, pos.m_123342_() + y, pos.m_123343_() + z, 0.0D, 0.0D, 0.0D);
    }
}
