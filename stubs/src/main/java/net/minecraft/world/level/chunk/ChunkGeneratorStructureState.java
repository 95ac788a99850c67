// Stand-in for the host class net.minecraft.world.level.chunk.ChunkGeneratorStructureState: the seed and the placements of each structure.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

public class ChunkGeneratorStructureState {
    private final long seed;
    private final Map<Holder<Structure>, List<StructurePlacement>> placements = new HashMap<>();

    private ChunkGeneratorStructureState(long seed) {
        this.seed = seed;
    }

    // createForNormal: each structure set's placement, for each of its structures
    public static ChunkGeneratorStructureState createForNormal(long seed, Iterable<StructureSet> structureSets) {
        ChunkGeneratorStructureState state = new ChunkGeneratorStructureState(seed);
        // Every set's placement is recorded whatever its structures' biomes; the game's
        // createForNormal also skips sets whose structures cannot appear in the generator's biome
        // source.
        for (StructureSet set : structureSets) {
            set.structures().forEach(structure -> state.addPlacement(structure, set.placement()));
        }
        return state;
    }

    private void addPlacement(Holder<Structure> structure, StructurePlacement placement) {
        placements.computeIfAbsent(structure, key -> new java.util.ArrayList<>()).add(placement);
    }

    // getPlacementsForStructure
    public List<StructurePlacement> m_255260_(Holder<Structure> structure) {
        return placements.getOrDefault(structure, List.of());
    }

    // getLevelSeed
    public long m_254887_() { return seed; }
}
