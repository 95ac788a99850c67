// Stand-in for the host class net.minecraftforge.event.level.ChunkWatchEvent: a plain replacement, not the original.
package net.minecraftforge.event.level;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.eventbus.api.Event;

/** Posted when a chunk starts or stops being sent to a player. */
public class ChunkWatchEvent extends Event {
    private final ServerPlayer player;

    protected ChunkWatchEvent(ServerPlayer player) {
        this.player = player;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    /** Posted after a chunk was sent to a player, who now sees it. */
    public static class Watch extends ChunkWatchEvent {
        private final LevelChunk chunk;

        public Watch(ServerPlayer player, LevelChunk chunk, ServerLevel level) {
            super(player);
            this.chunk = chunk;
        }

        public LevelChunk getChunk() {
            return chunk;
        }
    }
}
