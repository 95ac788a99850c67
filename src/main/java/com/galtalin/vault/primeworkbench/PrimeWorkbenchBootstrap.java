/*
 * Declares the workbench block, its block item and its menu type in three deferred registers under
 * the arctanias_vault namespace. It attaches them to the mod event bus along with a creative-tab
 * listener. The handles are created when the class loads, but they are filled only after register
 * has attached the registers and the registry events have run.
 */
package com.galtalin.vault.primeworkbench;

import com.galtalin.vault.registry.ModCreativeTabs;

import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class PrimeWorkbenchBootstrap {
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "arctanias_vault");

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "arctanias_vault");

    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "arctanias_vault");

    public static final RegistryObject<Block> PRIME_WORKBENCH =
            BLOCKS.register("prime_workbench", PrimeWorkbenchBootstrap::createBlock);

    /**
     * The supplier calls PRIME_WORKBENCH.get() only when it runs, so it relies on blocks being
     * registered before items.
     */
    public static final RegistryObject<Item> PRIME_WORKBENCH_ITEM =
            ITEMS.register("prime_workbench", () -> new BlockItem(PRIME_WORKBENCH.get(), new Item.Properties()));

    /**
     * IForgeMenuType.create takes PrimeWorkbenchMenu::new as its factory, which lets the client
     * build the menu from the extra data sent with it.
     */
    public static final RegistryObject<MenuType<PrimeWorkbenchMenu>> PRIME_WORKBENCH_MENU =
            MENUS.register("prime_workbench_menu", () -> IForgeMenuType.create(PrimeWorkbenchMenu::new));

    private PrimeWorkbenchBootstrap() {
    }

    /**
     * None of the three registers takes part in registration until this method has been called
     * with the mod event bus.
     */
    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        MENUS.register(modEventBus);
        modEventBus.addListener(PrimeWorkbenchBootstrap::buildCreativeTabContents);
    }

    private static Block createBlock() {
        return new PrimeWorkbenchBlock(
                BlockBehaviour.Properties.m_284310_()
                        .m_60913_(3.0F, 6.0F)
                        .m_60999_()
                        .m_60918_(SoundType.f_56743_)
                        .m_60955_()
        );
    }

    private static void buildCreativeTabContents(BuildCreativeModeTabContentsEvent event) {
        // The item is added only to GALTALIN_TAB, and the tab keys are compared by reference.
        if (event.getTabKey() == ModCreativeTabs.GALTALIN_TAB.getKey()) {
            event.accept(PRIME_WORKBENCH_ITEM);
        }
    }
}
