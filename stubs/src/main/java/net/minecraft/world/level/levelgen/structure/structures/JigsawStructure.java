// Stand-in for the host class net.minecraft.world.level.levelgen.structure.structures.JigsawStructure: a structure grown from a start pool.
// Jigsaw assembly is world generation and is not rebuilt: it finds no generation point.
package net.minecraft.world.level.levelgen.structure.structures;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;

public class JigsawStructure extends Structure {
    private final Holder<StructureTemplatePool> f_227605_; // startPool

    public JigsawStructure(StructureSettings settings, Holder<StructureTemplatePool> startPool) {
        super(settings);
        this.f_227605_ = startPool;
    }

    @Override
    public Optional<GenerationStub> m_214086_(GenerationContext context) {
        return Optional.empty();
    }

    @Override
    public StructureType<?> m_213658_() {
        return null;
    }
}
