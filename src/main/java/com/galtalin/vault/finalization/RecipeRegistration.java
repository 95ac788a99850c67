/*
 * Registers a recipe serializer and a recipe type for FabricatorOnlyRecipe on the mod event bus,
 * both under arctanias_vault:fabricator_only. The serializer stores the wrapped recipe inside the
 * wrapper. In JSON it sits under an "original" object, and in network data it is the nested
 * serializer's id followed by that serializer's own data.
 */
package com.galtalin.vault.finalization;

import com.google.gson.JsonObject;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

@Mod.EventBusSubscriber(modid = "arctanias_vault", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class RecipeRegistration {
    public static final ResourceLocation ID = new ResourceLocation("arctanias_vault", "fabricator_only");
    public static final RecipeType<FabricatorOnlyRecipe> TYPE = new RecipeType<>() {
        @Override public String toString() { return ID.toString(); }
    };
    public static final RecipeSerializer<FabricatorOnlyRecipe> SERIALIZER = new RecipeSerializer<>() {
        @Override
        public FabricatorOnlyRecipe m_6729_(ResourceLocation id, JsonObject json) {
            // The nested recipe is parsed under the wrapper's own id.
            return new FabricatorOnlyRecipe(RecipeManager.m_44045_(id, json.getAsJsonObject("original")));
        }
        @Override
        public FabricatorOnlyRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buf) {
            var serializer = BuiltInRegistries.f_256769_.m_7745_(buf.m_130281_());
            // A nested id that names this serializer is refused, so a wrapper cannot contain
            // another wrapper, and restrict likewise never wraps one.
            if (serializer == null || serializer == this)
                throw new IllegalArgumentException("Unknown nested recipe serializer");
            return new FabricatorOnlyRecipe(serializer.m_8005_(id, buf));
        }
        @Override
        @SuppressWarnings({"unchecked","rawtypes"})
        public void m_6178_(FriendlyByteBuf buf, FabricatorOnlyRecipe recipe) {
            RecipeSerializer serializer = recipe.original.m_7707_();
            var key = BuiltInRegistries.f_256769_.m_7981_(serializer);
            if (key == null) throw new IllegalArgumentException("Unregistered nested recipe serializer");
            // The key must come before the nested data, matching the read order in m_8005_.
            buf.m_130085_(key);
            serializer.m_6178_(buf, recipe.original);
        }
    };

    @SubscribeEvent
    public static void register(RegisterEvent event) {
        // Both registrations use ID, so the serializer and the type share one name.
        event.register(ForgeRegistries.Keys.RECIPE_SERIALIZERS, registry -> registry.register(ID, SERIALIZER));
        // The recipe type registry is addressed by its minecraft:recipe_type key.
        event.register(ResourceKey.<RecipeType<?>>m_135788_(new ResourceLocation("minecraft", "recipe_type")), 
        registry -> registry.register(ID, TYPE));
    }
}
