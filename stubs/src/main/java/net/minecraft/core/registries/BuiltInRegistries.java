// Stand-in for the host class net.minecraft.core.registries.BuiltInRegistries: a plain replacement, not the original.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

/** The game's built-in registries: the very same storage as ForgeRegistries. */
public class BuiltInRegistries {
    // ITEM
    public static final Registry<Item> f_257033_ = ForgeRegistry.of(ForgeRegistries.Keys.ITEMS);
    // BLOCK
    public static final Registry<Block> f_256975_ = ForgeRegistry.of(ForgeRegistries.Keys.BLOCKS);
    // RECIPE_SERIALIZER
    public static final Registry<RecipeSerializer<?>> f_256769_ = ForgeRegistry.of(ForgeRegistries.Keys.RECIPE_SERIALIZERS);
}
