// Stand-in for the host class net.minecraft.world.level.levelgen.structure.Structure: a structure type's instance, with the biomes it may start in.
package net.minecraft.world.level.levelgen.structure;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryOps;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public abstract class Structure {
    protected final StructureSettings settings;

    protected Structure(StructureSettings settings) {
        this.settings = settings;
    }

    // simpleCodec: a codec that builds the structure from its settings alone; the "biomes" field (a biome id or a
    // "#" biome tag) is read through the registries of a data load's ops
    public static <S extends Structure> Codec<S> m_226607_(Function<StructureSettings, S> factory) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                if (!(ops instanceof RegistryOps<T> registries)) return DataResult.error("Can't access registries from " + ops);
                return ops.get(input, "biomes").flatMap(biomes -> registries.holderSet(Registries.f_256952_, biomes))
                        .map(biomes -> Pair.of(factory.apply(new StructureSettings(biomes)), input));
            }
        };
    }

    // biomes
    public HolderSet<Biome> m_226559_() { return settings.biomes(); }

    // findGenerationPoint
    protected abstract Optional<GenerationStub> m_214086_(GenerationContext context);

    // type
    public abstract StructureType<?> m_213658_();

    public record StructureSettings(HolderSet<Biome> biomes) {
    }

    public record GenerationContext(ChunkGenerator f_226622_, RandomState f_226624_, StructureTemplateManager f_226625_,
                                    RandomSource f_226626_, ChunkPos f_226628_, LevelHeightAccessor f_226629_) {
    }

    public record GenerationStub(BlockPos position, Consumer<StructurePiecesBuilder> generator) {
    }
}
