/*
 * Registers ArctanianSuitCaseRendererProvider as the renderer for the suit case block entity type,
 * only on the client and on the mod event bus.
 */
package com.galtalin.vault.client;

import com.galtalin.vault.registry.SuitCaseBlockEntities;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "arctanias_vault", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class SuitCaseClientEvents {

    private SuitCaseClientEvents() {
    }

    @SubscribeEvent
    public static void registerBlockEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The raw BlockEntityType cast lets the registry object's type be handed to the provider
        // without generic type checks.
        event.registerBlockEntityRenderer(
            (BlockEntityType) SuitCaseBlockEntities.ARCTANIAN_SUIT_CASE_BLOCK_ENTITY.get(),
            new ArctanianSuitCaseRendererProvider()
        );
    }
}
