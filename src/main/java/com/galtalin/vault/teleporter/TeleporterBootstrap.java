/*
 * Registers the teleporter content under the arctanias_vault namespace through three deferred
 * registers. The entries are the block, its block item, the remote, four plain part items and a
 * block entity type bound to the block. The suppliers run during registration, so the
 * TELEPORTER.get() calls inside them only resolve then. register must receive the mod event bus;
 * it attaches all three registers and the creative tab listener.
 */
package com.galtalin.vault.teleporter;

import com.galtalin.vault.registry.ModCreativeTabs;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class TeleporterBootstrap {
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "arctanias_vault");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "arctanias_vault");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "arctanias_vault");

    public static final RegistryObject<Block> TELEPORTER = BLOCKS.register("crude_teleporter", TeleporterBootstrap::createBlock);
    public static final RegistryObject<Item> TELEPORTER_ITEM = ITEMS.register("crude_teleporter",
        () -> new BlockItem(TELEPORTER.get(), new Item.Properties()));
    public static final RegistryObject<Item> TELEPORTER_REMOTE = ITEMS.register("teleporter_remote",
        () -> new TeleporterRemoteItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> TELEPORTER_PART_TOP = ITEMS.register("teleporter_part_top",
        () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> TELEPORTER_PART_BOTTOM = ITEMS.register("teleporter_part_bottom",
        () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> TELEPORTER_PART_RAILS = ITEMS.register("teleporter_part_rails",
        () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> TELEPORTER_PART_TOP_EMISSIVE = ITEMS.register("teleporter_part_top_emissive",
        () -> new Item(new Item.Properties()));
    /**
     * Only the teleporter block can hold this type, and its factory is TeleporterBlockEntity's
     * constructor, which reads this same registry object.
     */
    public static final RegistryObject<BlockEntityType<TeleporterBlockEntity>> TELEPORTER_BLOCK_ENTITY = BLOCK_ENTITIES.register("teleporter",
        () -> BlockEntityType.Builder.m_155273_(TeleporterBlockEntity::new, TELEPORTER.get()).m_58966_(null));

    private TeleporterBootstrap() {
    }

    /**
     * The register calls this supplier to create the single TeleporterBlock instance that backs
     * every placed teleporter.
     */
    private static Block createBlock() {
        return new TeleporterBlock(BlockBehaviour.Properties.m_284310_().m_60913_(3.0F, 6.0F).m_60999_().m_60955_());
    }

    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        BLOCK_ENTITIES.register(modEventBus);
        modEventBus.addListener(TeleporterBootstrap::creativeTab);
    }

    /**
     * Adds only the placeable teleporter and the remote, and only to the Galtalin tab.
     */
    private static void creativeTab(BuildCreativeModeTabContentsEvent event) {
        // Any Throwable here, such as one from the tab key lookup, is swallowed, so a failure only
        // leaves the tab without these two items.
        try {
            if (!event.getTabKey().equals(ModCreativeTabs.GALTALIN_TAB.getKey())) {
                return;
            }
            event.accept(TELEPORTER_ITEM);
            event.accept(TELEPORTER_REMOTE);
        } catch (Throwable ignored) {
        }
    }
}
