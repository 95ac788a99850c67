/*
 * Declares the fabricator's registry entries under the arctanias_vault namespace, covering its
 * block, items, menu type and block entity type, and hooks them into the mod event bus. register
 * must receive the mod bus; until Forge fires the registry events, the suppliers have not run and
 * the RegistryObject fields cannot be read with get(). It also places the fabricator item into a
 * single creative tab.
 */
package com.galtalin.vault.fabricator;

import com.galtalin.vault.finalization.FabricatorLight;
import com.galtalin.vault.registry.ModCreativeTabs;

import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class FabricatorBootstrap {
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "arctanias_vault");

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "arctanias_vault");

    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "arctanias_vault");

    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "arctanias_vault");

    public static final RegistryObject<Block> FABRICATOR = BLOCKS.register("fabricator", FabricatorBootstrap::createBlock);

    /**
     * FABRICATOR.get() runs lazily inside the supplier, which works because Forge registers blocks
     * before items.
     */
    public static final RegistryObject<Item> FABRICATOR_ITEM = ITEMS.register("fabricator", () ->
        new BlockItem(FABRICATOR.get(), new Item.Properties())
    );

    /**
     * A standalone item with no block behind it; creativeTab never adds it to a tab.
     */
    public static final RegistryObject<Item> FABRICATOR_RENDER_PART = ITEMS.register("fabricator_render_part", () ->
        new Item(new Item.Properties())
    );

    /**
     * IForgeMenuType.create builds the menu type from FabricatorMenu::new in the constructor form
     * that also receives a network buffer from the server.
     */
    public static final RegistryObject<MenuType<FabricatorMenu>> FABRICATOR_MENU = MENUS.register("fabricator", () ->
        IForgeMenuType.create(FabricatorMenu::new)
    );

    /**
     * Bound only to the FABRICATOR block, whose base half is the only state that creates one
     * (FabricatorBlock.m_142194_).
     */
    public static final RegistryObject<BlockEntityType<FabricatorBlockEntity>> FABRICATOR_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("fabricator", () ->
                    BlockEntityType.Builder.m_155273_(FabricatorBlockEntity::new, FABRICATOR.get()).m_58966_(null));

    private FabricatorBootstrap() {
    }

    private static Block createBlock() {
        // The built properties pass through FabricatorLight.properties last, so whatever it
        // changes is applied on top of the values set here.
        return new FabricatorBlock(FabricatorLight.properties(BlockBehaviour.Properties.m_284310_()
                .m_60913_(3.0F, 6.0F)
                .m_60999_()
                .m_60918_(SoundType.f_56743_)
                .m_60955_()));
    }

    public static void register(IEventBus modEventBus) {
        // Each DeferredRegister needs this bus to create its entries, and creativeTab is attached
        // to the same bus.
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        MENUS.register(modEventBus);
        BLOCK_ENTITIES.register(modEventBus);
        modEventBus.addListener(FabricatorBootstrap::creativeTab);
    }

    /**
     * The event fires once per tab; the fabricator item goes only into GALTALIN_TAB.
     */
    private static void creativeTab(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey().equals(ModCreativeTabs.GALTALIN_TAB.getKey())) {
            event.accept(FABRICATOR_ITEM);
        }
    }
}
