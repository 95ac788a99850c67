// Stand-in for the host class net.minecraft.world.item.Items: a plain replacement, not the original.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

/** The vanilla items the mod names, registered under minecraft:<name> in the item registry. */
public class Items {
    // AIR: the item of every empty stack
    public static final Item f_41852_ = register("air", new Item(new Item.Properties()));
    // ARROW
    public static final Item f_42412_ = register("arrow", new Item(new Item.Properties()));
    // BOOK
    public static final Item f_42517_ = register("book", new Item(new Item.Properties()));
    // BLUE_ICE
    public static final Item f_42363_ = register("blue_ice", new Item(new Item.Properties()));
    // BUCKET
    public static final Item f_42446_ = register("bucket", new Item(new Item.Properties().m_41487_(16)));
    // LAVA_BUCKET: a furnace fuel that leaves its empty bucket behind
    public static final Item f_42448_ = register("lava_bucket", new Item(new Item.Properties().m_41495_(f_42446_).m_41487_(1)));

    // NETHERITE_SCRAP: the scanner's icon for ancient debris
    public static final Item NETHERITE_SCRAP = register("netherite_scrap", new Item(new Item.Properties()));

    private static Item register(String name, Item item) {
        ForgeRegistry.of(ForgeRegistries.Keys.ITEMS).register(new ResourceLocation("minecraft", name), item);
        return item;
    }
}
