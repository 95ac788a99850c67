/*
 * Client-only mod-bus hooks for the fabricator. One attaches FabricatorScreen to the registered
 * menu type; the other registers the block entity renderer and forwards the same event to
 * TeleporterClientEvents so that its renderers are registered as well.
 */
package com.galtalin.vault.fabricator;

import com.galtalin.vault.teleporter.TeleporterClientEvents;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = "arctanias_vault", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class FabricatorClientEvents {
    private FabricatorClientEvents() {
    }

    @SubscribeEvent
    public static void clientSetup(FMLClientSetupEvent event) {
        // The screen binding is queued with enqueueWork so it runs on the main thread rather than
        // during parallel mod setup.
        event.enqueueWork(() -> MenuScreens.m_96206_(
                FabricatorBootstrap.FABRICATOR_MENU.get(),
                (menu, inventory, title) -> new FabricatorScreen(menu, inventory, title)
        ));
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(FabricatorBootstrap.FABRICATOR_BLOCK_ENTITY.get(), FabricatorRenderer::new);
        TeleporterClientEvents.registerRenderers(event);
    }
}
