/*
 * On client setup, registers a nixy_striker_cast_frame item property whose value is
 * NixyStrikerCast.frame for the stack, letting model overrides pick a pose by cast frame. Nothing
 * is registered when the nixy_striker item is not found in the registry.
 */
package com.galtalin.arctanianarmor;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.ClampedItemPropertyFunction;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "arctanias_vault", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class NixyStrikerCastModel {
    @SubscribeEvent
    public static void setup(FMLClientSetupEvent event) {
        // enqueueWork defers the registration to the main thread after the parallel setup stage.
        event.enqueueWork(() -> {
            Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation("arctanias_vault", "nixy_striker"));
            if (item != null) {
                ItemProperties.register(item, new ResourceLocation("arctanias_vault", "nixy_striker_cast_frame"), new ClampedItemPropertyFunction() {
                    @Override
                    public float unclampedCall(ItemStack stack, ClientLevel level, LivingEntity entity, int seed) {
                        // Uses the render level when given, else the holding entity's m_9236_();
                        // with neither, frame receives null and returns 0.
                        return NixyStrikerCast.frame(stack, level != null ? level : entity != null ? entity.m_9236_() : null);
                    }

                    // The model reads call, which would clamp the frame to 1; the frames run past 1.
                    @Override
                    public float call(ItemStack stack, ClientLevel level, LivingEntity entity, int seed) {
                        return unclampedCall(stack, level, entity, seed);
                    }
                });
            }
        });
    }
}
