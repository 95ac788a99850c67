/*
 * Registers MinorAshenAgeVaultItemPileRenderer on the client mod bus as the block entity renderer
 * for the minor vault block entity type. The type is read through get() when the registration
 * event fires.
 */
package com.galtalin.vault.client;

import com.galtalin.vault.asymptotic.MinorAshenAgeVaultBootstrap;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "arctanias_vault", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class MinorAshenAgeVaultClientEvents {
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(
                MinorAshenAgeVaultBootstrap.MINOR_ASHEN_AGE_VAULT_BLOCK_ENTITY.get(),
                MinorAshenAgeVaultItemPileRenderer::new
        );
    }
}
