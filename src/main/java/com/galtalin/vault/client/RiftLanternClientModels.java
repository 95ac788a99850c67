/*
 * Registers four extra item models on the client mod bus during model registration, so they are
 * loaded along with the regular models. Two are named by literal id and two come from constants in
 * RiftLanternRenderer.
 */
package com.galtalin.vault.client;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "arctanias_vault", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class RiftLanternClientModels {
    private RiftLanternClientModels() {
    }

    @SubscribeEvent
    public static void registerAdditionalModels(ModelEvent.RegisterAdditional event) {
        event.register(new ResourceLocation("arctanias_vault", "item/rift_lantern_static_body"));
        event.register(new ResourceLocation("arctanias_vault", "item/rift_lantern_innercrystal"));
        event.register(RiftLanternRenderer.HANDLE_MODEL);
        event.register(RiftLanternRenderer.SWING_BODY_MODEL);
    }
}
