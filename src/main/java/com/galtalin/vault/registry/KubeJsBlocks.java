/*
 * Declares the mod's block deferred register: a slot machine block plus one suitcase block for
 * each variant and part pair in ArctanianSuitCaseData. The suitcase holders are kept in
 * SUIT_CASE_BLOCKS, keyed by block name. No block supplier runs until BLOCKS is attached to the
 * mod event bus. The static block relies on BLOCKS already being assigned, which the field order
 * provides.
 */
package com.galtalin.vault.registry;

import com.galtalin.vault.block.ArctanianSuitCaseBlock;
import com.galtalin.vault.block.ArctanianSuitCaseData;
import com.galtalin.vault.block.ArctaniumSlotMachineBlock;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class KubeJsBlocks {
    private KubeJsBlocks() {
    }

    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "arctanias_vault");

    /**
     * KubeJsItems reads this holder inside its BlockItem supplier, which works because block
     * registration finishes before item registration.
     */
    public static final RegistryObject<Block> ARCTANIUM_SLOT_MACHINE = BLOCKS.register(
            "arctanium_slot_machine",
            () -> new ArctaniumSlotMachineBlock(BlockBehaviour.Properties.m_284310_()
                    .m_60913_(3.0F, 6.0F)
                    .m_60999_()
                    .m_60918_(SoundType.f_56743_)
                    .m_60955_())
    );

    /**
     * LinkedHashMap keeps insertion order: all parts of the first variant, then the next variant.
     * A repeated block name would make BLOCKS.register throw before the map is touched.
     */
    public static final Map<String, RegistryObject<Block>> SUIT_CASE_BLOCKS = new LinkedHashMap<>();

    static {
        for (ArctanianSuitCaseData.Variant variant : ArctanianSuitCaseData.VARIANTS) {
            for (ArctanianSuitCaseData.Part part : ArctanianSuitCaseData.PARTS) {
                String name = ArctanianSuitCaseData.blockName(variant, part);
                // variant and part are fresh per iteration, so each supplier captures its own pair
                // and builds its block only at registration time.
                SUIT_CASE_BLOCKS.put(name, BLOCKS.register(
                        name,
                        () -> new ArctanianSuitCaseBlock(
                                BlockBehaviour.Properties.m_284310_()
                                        .m_60913_(0.3F, 0.3F)
                                        .m_60918_(SoundType.f_56744_)
                                        .m_60955_(),
                                variant,
                                part
                        )
                ));
            }
        }
    }
}
