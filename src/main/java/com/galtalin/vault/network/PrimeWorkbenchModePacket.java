/*
 * Sends a mode choice for a prime workbench at a block position from the client, and the server
 * applies it to that block and to its paired neighbour. The mode is clamped to 0 through 4 in the
 * constructor, which decode also uses, so any received value lands in that range. Before setting
 * MODE on the parts, the handler checks the sender, the level, the distance and the block type.
 */
package com.galtalin.vault.network;

import com.galtalin.vault.primeworkbench.PrimeWorkbenchBlock;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.network.NetworkEvent;

public final class PrimeWorkbenchModePacket {
    private final int x;
    private final int y;
    private final int z;
    private final int mode;

    public PrimeWorkbenchModePacket(int x, int y, int z, int mode) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.mode = clampMode(mode);
    }

    public static void encode(PrimeWorkbenchModePacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.x);
        buf.writeInt(msg.y);
        buf.writeInt(msg.z);
        buf.writeInt(msg.mode);
    }

    public static PrimeWorkbenchModePacket decode(FriendlyByteBuf buf) {
        return new PrimeWorkbenchModePacket(buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt());
    }

    public static void handle(PrimeWorkbenchModePacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> apply(c, msg));
        c.setPacketHandled(true);
    }

    /**
     * Examples: -3 becomes 0, 7 becomes 4 and 2 stays 2.
     */
    private static int clampMode(int mode) {
        if (mode < 0) {
            return 0;
        }
        if (mode > 4) {
            return 4;
        }
        return mode;
    }

    private static void apply(NetworkEvent.Context c, PrimeWorkbenchModePacket msg) {
        ServerPlayer player = c.getSender();
        if (player == null) {
            return;
        }
        Level level = player.m_9236_();
        // Nothing changes when m_5776_ reports true for the sender's level.
        if (level == null || level.m_5776_()) {
            return;
        }
        // Rejects a request whose m_20275_ value to the block centre exceeds 64.
        if (player.m_20275_(msg.x + 0.5, msg.y + 0.5, msg.z + 0.5) > 64) {
            return;
        }

        BlockPos pos = new BlockPos(msg.x, msg.y, msg.z);
        BlockState state = level.m_8055_(pos);
        // Only a position that still holds a PrimeWorkbenchBlock is changed, so a stale or wrong
        // position does nothing.
        if (state == null || !(state.m_60734_() instanceof PrimeWorkbenchBlock)) {
            return;
        }

        setMode(level, pos, state, msg.mode);

        // The partner is updated only if it is also a PrimeWorkbenchBlock; otherwise only the
        // targeted block changes.
        BlockPos otherPos = otherPartPos(pos, state);
        BlockState other = level.m_8055_(otherPos);
        if (other != null && other.m_60734_() instanceof PrimeWorkbenchBlock) {
            setMode(level, otherPos, other, msg.mode);
        }
    }

    private static void setMode(net.minecraft.world.level.Level level, BlockPos pos, BlockState state, int mode) {
        level.m_7731_(pos, state.m_61124_(PrimeWorkbenchBlock.MODE, mode), 3);
    }

    /**
     * Part 0 looks one block to the clockwise side of facing, and any other part looks one block
     * the other way. For example, facing NORTH at (10,64,10), part 0 gives (11,64,10) and part 1
     * gives (9,64,10). If reading PART throws, part stays 0.
     */
    private static BlockPos otherPartPos(BlockPos pos, BlockState state) {
        int part = 0;
        try {
            part = state.m_61143_(PrimeWorkbenchBlock.PART);
        } catch (Throwable ignored) {
        }
        Direction facing = state.m_61143_(PrimeWorkbenchBlock.f_54117_);
        return sideOffset(pos, facing, part == 0 ? 1 : -1);
    }

    private static BlockPos sideOffset(BlockPos pos, Direction facing, int distance) {
        return offset(pos, clockwise(facing), distance);
    }

    /**
     * Turns a horizontal direction a quarter turn; UP, DOWN or anything else falls back to EAST.
     */
    private static Direction clockwise(Direction dir) {
        if (dir == Direction.NORTH) {
            return Direction.EAST;
        }
        if (dir == Direction.EAST) {
            return Direction.SOUTH;
        }
        if (dir == Direction.SOUTH) {
            return Direction.WEST;
        }
        if (dir == Direction.WEST) {
            return Direction.NORTH;
        }
        return Direction.EAST;
    }

    /**
     * Moves only along x or z and keeps y; a non-horizontal direction returns the same position.
     */
    private static BlockPos offset(BlockPos pos, Direction dir, int distance) {
        int dx = 0;
        int dz = 0;
        if (dir == Direction.NORTH) {
            dz = -distance;
        } else if (dir == Direction.SOUTH) {
            dz = distance;
        } else if (dir == Direction.EAST) {
            dx = distance;
        } else if (dir == Direction.WEST) {
            dx = -distance;
        }
        return new BlockPos(pos.m_123341_() + dx, pos.m_123342_(), pos.m_123343_() + dz);
    }
}
