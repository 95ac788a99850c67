// Stand-in for the host class net.minecraft.world.level.block.Blocks: a plain replacement, not the original.
package net.minecraft.world.level.block;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.FluidState;
import net.minecraftforge.registries.ForgeRegistries;

/** The vanilla blocks the mod names (and the light block it finds by reflection). */
public class Blocks {
    private static final Map<ResourceLocation, Block> BY_ID = new LinkedHashMap<>();

    // AIR
    public static final Block f_50016_ = register("air", new AirBlock(BlockBehaviour.Properties.m_284310_().air()));
    // BEDROCK: unbreakable
    public static final Block f_50752_ = register("bedrock",
            new Block(BlockBehaviour.Properties.m_284310_().m_60913_(-1.0F, 3600000.0F)));
    // LAVA
    public static final Block f_49991_ = register("lava",
            new LiquidBlock(FluidState.LAVA, BlockBehaviour.Properties.m_284310_().m_60913_(100.0F, 100.0F)
                    .m_60953_(state -> 15).replaceable()));
    // WATER: a water source; an entity whose feet are in it is in water
    public static final Block WATER = register("water",
            new LiquidBlock(FluidState.WATER, BlockBehaviour.Properties.m_284310_().m_60913_(100.0F, 100.0F).replaceable()));
    // IRON_BLOCK
    public static final Block f_50075_ = register("iron_block",
            new Block(BlockBehaviour.Properties.m_284310_().m_60913_(5.0F, 6.0F).m_60999_().m_60918_(SoundType.f_56743_)));
    // SNOW: the thin snow layer
    public static final Block f_50125_ = register("snow",
            new Block(BlockBehaviour.Properties.m_284310_().m_60913_(0.1F, 0.1F).m_60955_().replaceable()));
    /** The redstone block: powers its neighbours (the fabricator looks for it by id below itself). */
    public static final Block REDSTONE_BLOCK = register("redstone_block",
            new PoweredBlock(BlockBehaviour.Properties.m_284310_().m_60913_(5.0F, 6.0F).m_60999_().m_60918_(SoundType.f_56743_)));
    // LIGHT: the invisible light source
    public static final Block LIGHT = register("light",
            new LightBlock(BlockBehaviour.Properties.m_284310_().m_60913_(-1.0F, 3600000.8F).noCollision().replaceable()));

    // ANCIENT_DEBRIS: the ore the scanner names by id
    public static final Block ANCIENT_DEBRIS = register("ancient_debris",
            new Block(BlockBehaviour.Properties.m_284310_().m_60913_(30.0F, 1200.0F).m_60999_()));

    private Blocks() {
    }

    private static Block register(String path, Block block) {
        ResourceLocation id = new ResourceLocation("minecraft", path);
        ForgeRegistries.BLOCKS.register(id, block);
        BY_ID.put(id, block);
        return block;
    }

    /** Every vanilla block here by id, in order; each is in the block registry once this class is loaded. */
    public static Map<ResourceLocation, Block> byId() {
        return Collections.unmodifiableMap(BY_ID);
    }
}
