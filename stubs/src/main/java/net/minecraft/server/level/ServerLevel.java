// Stand-in for the host class net.minecraft.server.level.ServerLevel: a plain replacement, not the original.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.storage.DimensionDataStorage;

/**
 * The server's level of one dimension: a Level with its server, saved data, chunk source and
 * players. Its tick advances time, ticks entities, then runs the block-entity tickers.
 */
public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final ServerChunkCache chunkSource;
    private final Set<BlockPos> changedPositions = new LinkedHashSet<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Map<String, CompoundTag> savedDataStore) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(savedDataStore);
        this.chunkSource = new ServerChunkCache(this);
    }

    // getServer
    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    // getLevel
    @Override
    public ServerLevel m_6018_() {
        return this;
    }

    // getDataStorage
    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    // getChunkSource
    @Override
    public ServerChunkCache m_7726_() {
        return chunkSource;
    }

    // registryAccess
    @Override
    public RegistryAccess m_9598_() {
        return server.registryAccess();
    }

    // getChunk(chunkX, chunkZ)
    @Override
    public ChunkAccess m_6325_(int chunkX, int chunkZ) {
        return chunkSource.m_7131_(chunkX, chunkZ);
    }

    // getCurrentDifficultyAt: the same difficulty everywhere
    @Override
    public DifficultyInstance m_6436_(BlockPos pos) {
        return new DifficultyInstance();
    }

    // players
    @Override
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (entity instanceof ServerPlayer player) {
                players.add(player);
            }
        }
        return players;
    }

    /** A player enters this level (login, respawn, dimension change). */
    public void addPlayer(ServerPlayer player) {
        if (!getAllEntities().contains(player)) {
            m_7967_(player);
        }
        player.updateWatchedChunks();
    }

    // getEntity(uuid)
    public Entity m_8791_(UUID uuid) {
        return getEntityByUuid(uuid);
    }

    // sendParticles(options, x, y, z, count, xDist, yDist, zDist, speed): sent to every player here; the count of players
    public <T extends ParticleOptions> int m_8767_(T options, double x, double y, double z, int count, double xDist,
            double yDist, double zDist, double speed) {
        recordParticles(new ParticleRecord(options, x, y, z, count, xDist, yDist, zDist, speed));
        return m_6907_().size();
    }

    // sendParticles(player, options, overrideLimiter, x, y, z, count, xDist, yDist, zDist, speed): to one player
    public <T extends ParticleOptions> boolean m_8624_(ServerPlayer player, T options, boolean overrideLimiter, double x,
            double y, double z, int count, double xDist, double yDist, double zDist, double speed) {
        if (player.m_9236_() != this) {
            return false;
        }
        recordParticles(new ParticleRecord(options, x, y, z, count, xDist, yDist, zDist, speed));
        return true;
    }

    // sendBlockUpdated: the position is marked for the next broadcast to players
    @Override
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        super.m_7260_(pos, oldState, newState, flags);
        changedPositions.add(pos.m_7949_());
    }

    /**
     * Sends what changed since the last broadcast to the players in this level: for each changed
     * position holding a block entity, that block entity's update packet (as the game does once a
     * tick).
     */
    public void broadcastChanges() {
        if (changedPositions.isEmpty()) {
            return;
        }
        List<BlockPos> changed = new ArrayList<>(changedPositions);
        changedPositions.clear();
        List<ServerPlayer> players = m_6907_();
        for (BlockPos pos : changed) {
            BlockEntity blockEntity = m_7702_(pos);
            if (blockEntity == null) {
                continue;
            }
            Packet<ClientGamePacketListener> packet = blockEntity.m_58483_();
            if (packet == null) {
                continue;
            }
            for (ServerPlayer player : players) {
                if (player.f_8906_ != null) {
                    player.f_8906_.m_9829_(packet);
                }
            }
        }
    }

    /** One server tick of this level: time, entities (not players), block-entity tickers, then the broadcast of changes. */
    public void tick() {
        advanceTime();
        tickEntities();
        tickBlockEntities();
        broadcastChanges();
    }
}
