// Stand-in for the host class net.minecraft.world.level.levelgen.structure.StructureType: a structure kind, known by its codec.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.Codec;

public interface StructureType<S extends Structure> {
    Codec<S> codec();
}
