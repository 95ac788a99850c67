/*
 * Registers the scrapsyrepair items: a block item that places the whirligig block and a plain
 * "scrap" item with default properties.
 */
package com.galtalin.scrapsyrepair.registry;

import com.galtalin.scrapsyrepair.item.ScrapsyWhirligigBlockItem;

import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModItems {
    /**
     * Separate from com.galtalin.vault.registry.ModItems but in the same namespace, so "scrap" and
     * "scrapys_whirligig" must stay unique across both.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "arctanias_vault");

    /**
     * The block is fetched inside the supplier, so it is resolved only when item registration
     * fires, after blocks are registered; the matching id pairs this item with its block.
     */
    public static final RegistryObject<Item> SCRAPSYS_REPAIR_WHIRLIGIG = ITEMS.register("scrapys_whirligig",
        () -> new ScrapsyWhirligigBlockItem(ModBlocks.SCRAPSYS_REPAIR_WHIRLIGIG.get(), new Item.Properties()));

    public static final RegistryObject<Item> SCRAP = ITEMS.register("scrap",
        () -> new Item(new Item.Properties()));

    private ModItems() {}
}
