/*
 * Defines sixteen colored display-case variants, each with a bottom block, a top block and an
 * item, and queues them on registers supplied by the caller. Indices line up across COLORS,
 * BOTTOMS, TOPS and ITEMS. register must run before getBlockEntityBlocks or acceptCreativeItems
 * read the arrays, because until then every slot is null.
 */
package com.galtalin.displaycase;

import com.galtalin.displaycase.block.DisplayCaseVariantBlock;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class DisplayCaseVariantRegistry {

    public static final String[] COLORS = {
        "white", "orange", "magenta", "light_blue",
        "yellow", "lime", "pink", "gray",
        "light_gray", "cyan", "purple", "blue",
        "brown", "green", "red", "black"
    };

    public static final RegistryObject<Block>[] BOTTOMS = new RegistryObject[COLORS.length];
    public static final RegistryObject<Block>[] TOPS = new RegistryObject[COLORS.length];
    public static final RegistryObject<Item>[] ITEMS = new RegistryObject[COLORS.length];

    private DisplayCaseVariantRegistry() {}

    public static void register(DeferredRegister<Block> blocks, DeferredRegister<Item> items) {
        for (int i = 0; i < COLORS.length; i++) {
            final int index = i;
            final String color = COLORS[i];
            // Ids follow arctanian_display_case_<color>, with a _top suffix for top blocks. For
            // example, index 14 gives arctanian_display_case_red and
            // arctanian_display_case_red_top. An item shares its id with its bottom block, in a
            // different registry.
            TOPS[index] = blocks.register("arctanian_display_case_" + color + "_top", () ->
                    new DisplayCaseVariantBlock(properties(), true, null, ITEMS[index]));
            // The supplier reads TOPS[index] and ITEMS[index] only when it runs, so the item
            // assigned on the next statement is already in place by then. Tops receive null where
            // bottoms receive their top.
            BOTTOMS[index] = blocks.register("arctanian_display_case_" + color, () ->
                    new DisplayCaseVariantBlock(properties(), false, TOPS[index], ITEMS[index]));
            ITEMS[index] = items.register("arctanian_display_case_" + color, () ->
                    new BlockItem(BOTTOMS[index].get(), new Item.Properties()));
        }
    }

    public static Block[] getBlockEntityBlocks(Block base) {
        // The array has length 17: slot 0 is the base block and slots 1 to 16 are the colored
        // bottoms in COLORS order. Top blocks are not included.
        Block[] blocks = new Block[1 + BOTTOMS.length];
        blocks[0] = base;
        for (int i = 0; i < BOTTOMS.length; i++) {
            blocks[i + 1] = BOTTOMS[i].get();
        }
        return blocks;
    }

    public static void acceptCreativeItems(BuildCreativeModeTabContentsEvent event) {
        for (RegistryObject<Item> item : ITEMS) {
            event.accept(item);
        }
    }

    private static BlockBehaviour.Properties properties() {
        return BlockBehaviour.Properties.m_284310_()
                .m_60913_(0.3F, 0.3F)
                .m_60955_();
    }
}
