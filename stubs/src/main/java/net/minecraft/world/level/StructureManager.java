// Stand-in for the host class net.minecraft.world.level.StructureManager: the structure starts that touch a chunk.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    private final Map<Long, List<StructureStart>> starts = new HashMap<>();

    /** Records a structure start that touches a chunk (the structure-starts step of generation does this). */
    public void addStart(ChunkPos pos, StructureStart start) {
        starts.computeIfAbsent(pos.m_45588_(), key -> new ArrayList<>()).add(start);
    }

    // startsForStructure
    public List<StructureStart> m_220477_(ChunkPos pos, Predicate<Structure> filter) {
        List<StructureStart> out = new ArrayList<>();
        for (StructureStart start : starts.getOrDefault(pos.m_45588_(), List.of()))
            if (filter.test(start.structure())) out.add(start);
        return out;
    }
}
