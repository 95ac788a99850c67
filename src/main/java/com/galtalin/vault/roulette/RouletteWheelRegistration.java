/*
 * Declares the roulette wheel block, its block item and the ball item as deferred registry
 * entries, and subscribes to a mod-bus event so the class is loaded and those static fields are
 * created.
 */
package com.galtalin.vault.roulette;

import com.galtalin.vault.registry.KubeJsBlocks;
import com.galtalin.vault.registry.KubeJsItems;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "arctanias_vault", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class RouletteWheelRegistration {
    public static final RegistryObject<Block> ROULETTE_WHEEL = KubeJsBlocks.BLOCKS.register("roulette_wheel",
            () -> new RouletteWheelBlock(properties()));
    /**
     * The supplier calls ROULETTE_WHEEL.get(), so it only works when run after the block entry has
     * been registered.
     */
    public static final RegistryObject<Item> ROULETTE_WHEEL_ITEM = KubeJsItems.ITEMS.register("roulette_wheel",
            () -> new BlockItem(ROULETTE_WHEEL.get(), new Item.Properties()));
    public static final RegistryObject<Item> ROULETTE_BALL = KubeJsItems.ITEMS.register("roulette_ball",
            new RouletteBallSupplier());

    private RouletteWheelRegistration() {}

    /**
     * Builds a fresh properties object on each call; the block supplier is its only caller.
     */
    private static BlockBehaviour.Properties properties() {
        return BlockBehaviour.Properties.m_284310_().m_60913_(3.0F, 6.0F).m_60955_();
    }

    // Subscribing makes the class load, so the registry entries above are created.
    @SubscribeEvent
    public static void ensureLoaded(BuildCreativeModeTabContentsEvent event) {}
}
