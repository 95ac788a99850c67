// Stand-in for the host class net.minecraft.core.registries.Registries: a plain replacement, not the original.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

/** The keys of the game's registries (built-in and data-driven). */
@SuppressWarnings({"rawtypes"})
public class Registries {
    // BLOCK
    public static final ResourceKey<Registry<Block>> f_256747_ = key("block");
    // DIMENSION
    public static final ResourceKey<Registry<Level>> f_256858_ = key("dimension");
    // BIOME
    public static final ResourceKey<Registry<Biome>> f_256952_ = key("worldgen/biome");
    // STRUCTURE
    public static final ResourceKey<Registry<Structure>> f_256944_ = key("worldgen/structure");
    // STRUCTURE_SET
    public static final ResourceKey<Registry<StructureSet>> f_256998_ = key("worldgen/structure_set");
    // STRUCTURE_TYPE
    public static final ResourceKey<Registry<StructureType>> f_256938_ = key("worldgen/structure_type");
    // STRUCTURE_PIECE
    public static final ResourceKey<Registry<StructurePieceType>> f_256786_ = key("worldgen/structure_piece");
    // CREATIVE_MODE_TAB
    public static final ResourceKey<Registry<CreativeModeTab>> f_279569_ = key("creative_mode_tab");

    private static <T> ResourceKey<Registry<T>> key(String name) {
        return ResourceKey.m_135788_(new ResourceLocation("minecraft", name));
    }
}
