/*
 * Registers ScrapsyRepairWhirligigRenderer for the whirligig block entity type on the mod event
 * bus, and only on the client.
 */
package com.galtalin.scrapsyrepair.client;

import com.galtalin.scrapsyrepair.registry.ModBlockEntities;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "arctanias_vault", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientModEvents {
    private ClientModEvents() {
    }

    @SubscribeEvent
    public static void registerBlockEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Skips registration when the registry entry is not present, so get() is never called on
        // an empty entry.
        if (!ModBlockEntities.SCRAPSYS_REPAIR_WHIRLIGIG.isPresent()) {
            return;
        }

        event.registerBlockEntityRenderer(
            ModBlockEntities.SCRAPSYS_REPAIR_WHIRLIGIG.get(),
            ScrapsyRepairWhirligigRenderer::new
        );
    }
}
