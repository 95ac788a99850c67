/*
 * Registers a single block-entity type under the arctanias_vault namespace that creates
 * ScrapsyRepairWhirligigBlockEntity instances and is bound to the whirligig block from ModBlocks.
 */
package com.galtalin.scrapsyrepair.registry;

import com.galtalin.scrapsyrepair.block.entity.ScrapsyRepairWhirligigBlockEntity;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
        DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "arctanias_vault");

    /**
     * The block is looked up with get() inside the supplier, so this runs only when Forge fires
     * block-entity registration, which comes after blocks exist; the one-element array ties this
     * type to that single block.
     */
    public static final RegistryObject<BlockEntityType<ScrapsyRepairWhirligigBlockEntity>> SCRAPSYS_REPAIR_WHIRLIGIG =
        BLOCK_ENTITY_TYPES.register("scrapys_whirligig",
            () -> BlockEntityType.Builder.m_155273_(
                    ScrapsyRepairWhirligigBlockEntity::new,
                    new Block[]{ModBlocks.SCRAPSYS_REPAIR_WHIRLIGIG.get()})
                .m_58966_(null));

    private ModBlockEntities() {}
}
