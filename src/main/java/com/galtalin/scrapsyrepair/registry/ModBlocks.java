/*
 * Registers the whirligig block under arctanias_vault. Its properties start as a copy of another
 * vanilla block's properties and are then adjusted, including a light level that depends on the
 * block state.
 */
package com.galtalin.scrapsyrepair.registry;

import com.galtalin.scrapsyrepair.block.ScrapsyRepairWhirligigBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModBlocks {
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "arctanias_vault");

    /**
     * The id "scrapys_whirligig" is shared with the item and block-entity registrations, which
     * look this entry up through SCRAPSYS_REPAIR_WHIRLIGIG.get().
     */
    public static final RegistryObject<Block> SCRAPSYS_REPAIR_WHIRLIGIG = BLOCKS.register("scrapys_whirligig",
        () -> new ScrapsyRepairWhirligigBlock(
            BlockBehaviour.Properties.m_60926_(Blocks.f_50075_)
                .m_60913_(4.0F, 8.0F)
                .m_60999_()
                .m_60955_()
                .m_60953_(state -> state.m_61138_(ScrapsyRepairWhirligigBlock.LIT) && state.m_61143_(ScrapsyRepairWhirligigBlock.LIT) ? 9 : 0)
        ));

    private ModBlocks() {}
}
