/*
 * Registers the minor vault's block, block item and block entity type under the "arctanias_vault"
 * namespace through three deferred registers. The item and block entity suppliers call
 * MINOR_ASHEN_AGE_VAULT.get(), so they rely on the block being registered when they run. register
 * attaches all three registers to the mod event bus.
 */
package com.galtalin.vault.asymptotic;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class MinorAshenAgeVaultBootstrap {
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "arctanias_vault");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "arctanias_vault");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "arctanias_vault");

    public static final RegistryObject<Block> MINOR_ASHEN_AGE_VAULT = BLOCKS.register("minor_ashen_age_vault",
            () -> new MinorAshenAgeVaultBlock(BlockBehaviour.Properties.m_284310_().m_60913_(5.0F, 1200.0F).m_60918_(SoundType.f_56743_).m_60955_()));

    public static final RegistryObject<Item> MINOR_ASHEN_AGE_VAULT_ITEM = ITEMS.register("minor_ashen_age_vault",
            () -> new BlockItem(MINOR_ASHEN_AGE_VAULT.get(), new Item.Properties()));

    /**
     * The factory builds a MinorAshenAgeVaultBlockEntity for any position and state, and the type
     * is bound to the minor vault block alone.
     */
    public static final RegistryObject<BlockEntityType<MinorAshenAgeVaultBlockEntity>> MINOR_ASHEN_AGE_VAULT_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("minor_ashen_age_vault", () -> BlockEntityType.Builder
                    .m_155273_((pos, state) -> new MinorAshenAgeVaultBlockEntity(pos, state), MINOR_ASHEN_AGE_VAULT.get())
                    .m_58966_(null));

    private MinorAshenAgeVaultBootstrap() {
    }

    /**
     * Needs to run while mod construction is under way; the lifecycle bridge calls it then.
     */
    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        BLOCK_ENTITIES.register(modEventBus);
    }
}
