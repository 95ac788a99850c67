// Stand-in for the host class net.minecraft.server.level.ServerChunkCache: a plain replacement, not the original.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import com.mojang.datafixers.util.Either;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.RandomState;

/**
 * The server level's chunk source: its generator and generation state (set at the server's start; a
 * caller may set others), and the region tickets that hold chunks loaded.
 */
public class ServerChunkCache extends ChunkSource {
    private final ServerLevel level;
    private final List<Ticket<?>> tickets = new ArrayList<>();
    private ChunkGenerator generator;
    private RandomState randomState;
    private ChunkGeneratorStructureState generatorState;

    public ServerChunkCache(ServerLevel level) {
        super(level);
        this.level = level;
    }

    public ServerLevel getLevel() {
        return level;
    }

    /** Sets what world generation of this level uses. */
    public void setGeneration(ChunkGenerator generator, RandomState randomState, ChunkGeneratorStructureState generatorState) {
        this.generator = generator;
        this.randomState = randomState;
        this.generatorState = generatorState;
    }

    // getGenerator
    public ChunkGenerator m_8481_() {
        return generator;
    }

    // randomState
    public RandomState m_214994_() {
        return randomState;
    }

    // getGeneratorState
    public ChunkGeneratorStructureState m_255415_() {
        return generatorState;
    }

    // addRegionTicket(type, chunk, radius, value)
    public <T> void m_8387_(TicketType<T> type, ChunkPos pos, int radius, T value) {
        tickets.add(new Ticket<>(type, pos, radius, value));
    }

    // removeRegionTicket(type, chunk, radius, value)
    public <T> void m_8438_(TicketType<T> type, ChunkPos pos, int radius, T value) {
        tickets.remove(new Ticket<>(type, pos, radius, value));
    }

    /** The region tickets now held. */
    public List<Ticket<?>> getTickets() {
        return Collections.unmodifiableList(tickets);
    }

    /** A region ticket: its type, chunk, radius and value. */
    public record Ticket<T>(TicketType<T> type, ChunkPos pos, int radius, T value) {
    }

    // getChunkFuture: chunks are not generated or loaded from disk here, so every chunk is at hand at once
    public CompletableFuture<Either<ChunkAccess, String>> m_8431_(int chunkX, int chunkZ, ChunkStatus status, boolean load) {
        return CompletableFuture.completedFuture(Either.left(m_7131_(chunkX, chunkZ)));
    }
}
