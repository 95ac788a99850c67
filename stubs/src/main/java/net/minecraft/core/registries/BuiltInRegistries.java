// Stand-in for the host class net.minecraft.core.registries.BuiltInRegistries: a plain replacement, not the original.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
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
    // MOB_EFFECT: the vanilla effects, by id (the mod looks this field up by reflection)
    public static final Registry<MobEffect> f_256974_ = mobEffects();
    // RECIPE_SERIALIZER
    public static final Registry<RecipeSerializer<?>> f_256769_ = ForgeRegistry.of(ForgeRegistries.Keys.RECIPE_SERIALIZERS);

    private static Registry<MobEffect> mobEffects() {
        ForgeRegistry<MobEffect> registry = ForgeRegistry.of(new ResourceLocation("minecraft", "mob_effect"));
        for (MobEffect effect : MobEffects.all()) {
            registry.register(new ResourceLocation(effect.id()), effect);
        }
        return registry;
    }
}
