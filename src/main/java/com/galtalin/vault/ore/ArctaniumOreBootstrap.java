/*
 * Registers two ore blocks and three items into the shared KubeJsBlocks.BLOCKS and
 * KubeJsItems.ITEMS registers and publishes the returned handles in static fields. Every field
 * stays null until registerEntries runs, and that call has to happen before those registers fire
 * for the entries to exist. The two block items look up their blocks through the block handles
 * inside their own suppliers.
 */
package com.galtalin.vault.ore;

import com.galtalin.vault.registry.KubeJsBlocks;
import com.galtalin.vault.registry.KubeJsItems;

import java.util.function.Supplier;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.registries.RegistryObject;

public final class ArctaniumOreBootstrap {
    public static RegistryObject<Block> ARCTANIUM_ORE;
    public static RegistryObject<Block> DEEPSLATE_ARCTANIUM_ORE;
    public static RegistryObject<Item> RAW_ARCTANIUM;
    public static RegistryObject<Item> ARCTANIUM_ORE_ITEM;
    public static RegistryObject<Item> DEEPSLATE_ARCTANIUM_ORE_ITEM;

    /**
     * This flag is set inside the synchronized method before anything is registered, so a second
     * or concurrent call returns at once instead of registering the same names again.
     */
    private static boolean registered;

    private ArctaniumOreBootstrap() {
    }

    public static synchronized void registerEntries() {
        if (registered) {
            return;
        }
        registered = true;

        ARCTANIUM_ORE = KubeJsBlocks.BLOCKS.register("arctanium_ore", new Supplier<Block>() {
            @Override
            public Block get() {
                return new Block(BlockBehaviour.Properties.m_284310_().m_60913_(3.0F, 3.0F).m_60999_());
            }
        });

        DEEPSLATE_ARCTANIUM_ORE = KubeJsBlocks.BLOCKS.register("deepslate_arctanium_ore", new Supplier<Block>() {
            @Override
            public Block get() {
                // This block is built the same way as the plain ore, except that the first value
                // passed to m_60913_ is 4.5 instead of 3.0.
                return new Block(BlockBehaviour.Properties.m_284310_().m_60913_(4.5F, 3.0F).m_60999_());
            }
        });

        RAW_ARCTANIUM = KubeJsItems.ITEMS.register("raw_arctanium", new Supplier<Item>() {
            @Override
            public Item get() {
                return new Item(new Item.Properties());
            }
        });

        ARCTANIUM_ORE_ITEM = KubeJsItems.ITEMS.register("arctanium_ore", new Supplier<Item>() {
            @Override
            public Item get() {
                // ARCTANIUM_ORE.get() runs only when this item supplier is invoked, not during
                // registerEntries, so the block handle must already hold its block by that point.
                return new BlockItem(ARCTANIUM_ORE.get(), new Item.Properties());
            }
        });

        DEEPSLATE_ARCTANIUM_ORE_ITEM = KubeJsItems.ITEMS.register("deepslate_arctanium_ore", new Supplier<Item>() {
            @Override
            public Item get() {
                return new BlockItem(DEEPSLATE_ARCTANIUM_ORE.get(), new Item.Properties());
            }
        });
    }
}
