/*
 * Keeps a per-thread set of protected boxes during world decoration, so code can ask whether a
 * block position belongs to a vault ruin it does not own. run installs the boxes, indexed by
 * chunk, for the length of an action and then restores what was installed before, so calls may
 * nest. withOwner names the current owner inside that action. blocks answers true only inside run,
 * for positions in a box whose owner is not the current one. decorate builds the boxes from nearby
 * vault ruin starts and runs the generator's decoration step under them.
 */
package com.galtalin.vault.worldgen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/** Tracks reserved vault structure bounds during decoration so positions inside them can be refused to other owners. */
public final class VaultWorldgenProtection {
    /**
     * The owner is compared by identity in blocks; decorate uses the structure start as owner.
     */
    public record Reservation(Object owner, BoundingBox box) {}

    private static final class State {
        /**
         * Keyed by packed chunk coordinates. A reservation is listed under every chunk its box
         * overlaps, so blocks only scans boxes near the position.
         */
        final Map<Long, List<Reservation>> chunks = new HashMap<>();
        /**
         * Null until withOwner sets it; while it is null, every reservation with a non-null owner
         * counts as someone else's.
         */
        Object owner;

        State(List<Reservation> reservations) {
            for (Reservation reservation : reservations) {
                BoundingBox box = reservation.box();
                // Shifting by 4 turns block coordinates into chunk coordinates and rounds down
                // even for negatives: a box from x = -5 to 40 covers chunk columns -1 to 2.
                for (int cx = box.m_162395_() >> 4; cx <= box.m_162399_() >> 4; ++cx)
                    for (int cz = box.m_162398_() >> 4; cz <= box.m_162401_() >> 4; ++cz)
                        chunks.computeIfAbsent(ChunkPos.m_45589_(cx, cz), ignored -> new ArrayList<>()).add(reservation);
            }
        }
    }

    /**
     * Kept per thread, so decoration on several threads sees only its own reservations.
     */
    private static final ThreadLocal<State> ACTIVE = new ThreadLocal<>();

    public static void run(List<Reservation> reservations, Runnable action) {
        State previous = ACTIVE.get();
        try {
            ACTIVE.set(new State(reservations));
            action.run();
        } finally {
            // Restores the outer state, or clears the slot when there was none, even if the action
            // throws.
            if (previous == null) ACTIVE.remove(); else ACTIVE.set(previous);
        }
    }

    public static void withOwner(Object owner, Runnable action) {
        State state = ACTIVE.get();
        // Outside run there is no state to attribute, so the action simply runs.
        if (state == null) {
            action.run();
            return;
        }
        Object previous = state.owner;
        try {
            state.owner = owner;
            action.run();
        } finally {
            // Restored in finally, so a nested or failing action does not leave the owner changed.
            state.owner = previous;
        }
    }

    public static boolean blocks(BlockPos pos) {
        State state = ACTIVE.get();
        if (state == null) return false;
        // Only reservations filed under the position's chunk are checked; y plays no part in this
        // lookup but is tested by the box.
        List<Reservation> near = state.chunks.get(ChunkPos.m_45589_(pos.m_123341_() >> 4, pos.m_123343_() >> 4));
        if (near == null) return false;
        for (Reservation reservation : near)
            if (reservation.box().m_71051_(pos) && reservation.owner() != state.owner) return true;
        return false;
    }

    public static void decorate(ChunkGenerator generator, WorldGenLevel level, ChunkAccess chunk, StructureManager structures) {
        Registry<Structure> registry = level.m_9598_().m_175515_(Registries.f_256944_);
        ChunkPos pos = chunk.m_7697_();
        // Identity set, so a start found from several of the nine chunks is reserved only once.
        Set<Object> owners = Collections.newSetFromMap(new IdentityHashMap<>());
        List<Reservation> reservations = new ArrayList<>();
        // Checks the nine chunks centred on this one for starts of the vault ruin structure.
        for (int dx = -1; dx <= 1; ++dx)
            for (int dz = -1; dz <= 1; ++dz)
                for (StructureStart start : structures.m_220477_(new ChunkPos(pos.f_45578_ + dx, pos.f_45579_ + dz),
                        structure -> ID.equals(registry.m_7981_(structure))))
                    if (owners.add(start))
                        for (StructurePiece piece : start.m_73602_()) reservations.add(new Reservation(start, piece.m_73547_()));
        // Each piece's box becomes a reservation owned by its start, and the generator's
        // decoration then runs with them active.
        run(reservations, () -> generator.m_213609_(level, chunk, structures));
    }

    /**
     * Structures are matched against this registry key when collecting starts.
     */
    public static final ResourceLocation ID =
            new ResourceLocation("arctanias_vault", "minor_ashen_age_vault_ruin");

    private VaultWorldgenProtection() {}
}
