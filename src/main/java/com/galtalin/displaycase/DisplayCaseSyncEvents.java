/*
 * Queues a pending entry whenever a player starts watching a chunk. On each server-tick END phase
 * it counts that entry down and resends block-entity data for display cases and suit cases in the
 * chunk. onChunkWatch and onServerTick share the PENDING_CHUNK_SYNCS list, and ensureRegistered
 * adds both listeners to the Forge bus once. sendDisplayCaseUpdates gathers candidate positions
 * from four sources without repeats, and sendBlockEntityUpdate decides for each block entity
 * whether to send. An entry is dropped after its last send, or when a due check finds the player
 * in another level or the chunk replaced.
 */
package com.galtalin.displaycase;

import com.galtalin.displaycase.block.entity.ArctanianDisplayCaseBlockEntity;
import com.galtalin.displaycase.block.entity.ArctanianDisplayCaseSavedData;
import com.galtalin.vault.block.ArctanianSuitCaseBlock;
import com.galtalin.vault.block.ArctanianSuitCaseData;
import com.galtalin.vault.block.entity.ArctanianSuitCaseBlockEntity;
import com.galtalin.vault.protection.ClaimProtectionEvents;
import com.galtalin.vault.protection.WorldGuardMaterialCompat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.ChunkWatchEvent;

/**
 * Resends display-case and suit-case block-entity data when a chunk enters a
 * player's view: after a short delay, then a few more times at fixed intervals.
 */
public final class DisplayCaseSyncEvents {

    private static final List<PendingChunkSync> PENDING_CHUNK_SYNCS = new ArrayList<>();
    private static boolean registered;

    private DisplayCaseSyncEvents() {}

    public static synchronized void ensureRegistered() {
        // This is called on every invocation, before the guard, so it still runs when the
        // listeners are already in place.
        ClaimProtectionEvents.ensureRegistered();
        if (registered) {
            return;
        }
        MinecraftForge.EVENT_BUS.addListener(DisplayCaseSyncEvents::onChunkWatch);
        MinecraftForge.EVENT_BUS.addListener(DisplayCaseSyncEvents::onServerTick);
        registered = true;
    }

    public static void onChunkWatch(ChunkWatchEvent.Watch event) {
        PENDING_CHUNK_SYNCS.add(new PendingChunkSync(event.getPlayer(), event.getChunk()));
    }

    public static void onServerTick(TickEvent.ServerTickEvent event) {
        WorldGuardMaterialCompat.ensureRegistered();
        if (event.phase != TickEvent.Phase.END || PENDING_CHUNK_SYNCS.isEmpty()) {
            return;
        }
        Iterator<PendingChunkSync> iterator = PENDING_CHUNK_SYNCS.iterator();
        while (iterator.hasNext()) {
            PendingChunkSync sync = iterator.next();
            // The decrement happens after the comparison. With the initial delay of 2, an entry
            // skips two END ticks and first sends on the third. After that, a delay of 5 skips
            // five ticks, so the five sends land on ticks 3, 9, 15, 21 and 27 after the watch.
            if (sync.tickDelay-- > 0) {
                continue;
            }
            // This is checked only when a send is due, so a stale entry stays in the list until
            // its delay runs out and is then dropped without sending.
            if (!sync.matchesCurrentDimension()) {
                iterator.remove();
                continue;
            }
            sendDisplayCaseUpdates(sync.player, sync.chunk);
            sync.sendsRemaining--;
            if (sync.sendsRemaining <= 0) {
                iterator.remove();
            } else {
                sync.tickDelay = 5;
            }
        }
    }

    private static void sendDisplayCaseUpdates(ServerPlayer player, LevelChunk chunk) {
        // Positions are keyed by the packed long from m_121878_, so each position gets at most one
        // packet per call even when several sources list it.
        Set<Long> handledPositions = new HashSet<>();
        for (Map.Entry<BlockPos, BlockEntity> entry : chunk.m_62954_().entrySet()) {
            if (sendBlockEntityUpdate(player, entry.getValue())) {
                handledPositions.add(entry.getKey().m_121878_());
            }
        }

        for (BlockPos pos : chunk.m_5928_()) {
            if (handledPositions.contains(pos.m_121878_())) {
                continue;
            }
            if (sendBlockEntityUpdate(player, chunk.m_62953_().m_7702_(pos))) {
                handledPositions.add(pos.m_121878_());
            }
        }

        // Scans for suit-case blocks that isSuitCaseBlockEntityBlock accepts, which catches block
        // entities the first two passes did not send.
        chunk.findBlocks(DisplayCaseSyncEvents::isSuitCaseBlockEntityBlock, (pos, state) -> {
            if (handledPositions.contains(pos.m_121878_())) {
                return;
            }
            if (sendBlockEntityUpdate(player, chunk.m_62953_().m_7702_(pos))) {
                handledPositions.add(pos.m_121878_());
            }
        });

        // Positions recorded in the display-case saved data form the last source. Without saved
        // data, the call ends here.
        ArctanianDisplayCaseSavedData data = ArctanianDisplayCaseSavedData.get(chunk.m_62953_());
        if (data == null) {
            return;
        }
        for (BlockPos pos : data.positionsInChunk(chunk.m_7697_())) {
            if (handledPositions.contains(pos.m_121878_())) {
                continue;
            }
            if (sendBlockEntityUpdate(player, chunk.m_62953_().m_7702_(pos))) {
                handledPositions.add(pos.m_121878_());
            }
        }
    }

    private static boolean sendBlockEntityUpdate(ServerPlayer player, BlockEntity blockEntity) {
        if (blockEntity instanceof ArctanianDisplayCaseBlockEntity displayCase) {
            // Display cases get only the data packet, while suit cases first get a block update.
            displayCase.getStoredItem();
        } else if (blockEntity instanceof ArctanianSuitCaseBlockEntity) {
            resendBlockState(blockEntity);
        } else {
            return false;
        }

        ClientboundBlockEntityDataPacket packet = ClientboundBlockEntityDataPacket.m_195640_(blockEntity);
        // This returns true even when no packet was built, so the position still counts as
        // handled.
        if (packet != null) {
            player.f_8906_.m_9829_(packet);
        }
        return true;
    }

    private static boolean isSuitCaseBlockEntityBlock(BlockState state, BlockPos pos) {
        if (!(state.m_60734_() instanceof ArctanianSuitCaseBlock)) {
            return false;
        }
        ArctanianSuitCaseData.Part part = ((ArctanianSuitCaseBlock) state.m_60734_()).part();
        // Only the part with verticalPart 0 and side false qualifies, so the other parts of a suit
        // case are skipped.
        return part != null && part.verticalPart() == 0 && !part.side();
    }

    /**
     * Sends a block update for the block's current, unchanged state.
     */
    private static void resendBlockState(BlockEntity blockEntity) {
        Level level = blockEntity.m_58904_();
        if (level == null) {
            return;
        }
        BlockState state = blockEntity.m_58900_();
        level.m_7260_(blockEntity.m_58899_(), state, state, 3);
    }

    /** One chunk-watch in flight: a short entry delay, then periodic resends. */
    private static final class PendingChunkSync {
        private final ServerPlayer player;
        private final LevelChunk chunk;
        /**
         * Captured at construction, so matchesCurrentDimension can look the chunk up again by its
         * coordinates.
         */
        private final ChunkPos pos;
        /**
         * Counts down before each send: it starts at 2 and is reset to 5 after every send that
         * leaves sendsRemaining above zero.
         */
        private int tickDelay = 2;
        private int sendsRemaining = 5;

        private PendingChunkSync(ServerPlayer player, LevelChunk chunk) {
            this.player = player;
            this.chunk = chunk;
            this.pos = chunk.m_7697_();
        }

        /** True while the watched chunk is still the loaded one in the player's
         * current dimension; a dimension hop or chunk eviction ends the batch. */
        private boolean matchesCurrentDimension() {
            return player.m_9236_() == chunk.m_62953_()
                    && player.m_9236_().m_7726_().m_7131_(pos.f_45578_, pos.f_45579_) == chunk;
        }
    }

}
