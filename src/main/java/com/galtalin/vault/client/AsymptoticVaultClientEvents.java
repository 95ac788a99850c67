/*
 * On the client mod event bus, registers AsymptoticVaultItemPileRenderer for the asymptotic vault
 * block entity type, building one renderer per context; the raw BlockEntityType cast lets the
 * supplier's value go to the generic registration.
 */
package com.galtalin.vault.client;

import com.galtalin.vault.asymptotic.AsymptoticVaultBootstrap;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "arctanias_vault", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class AsymptoticVaultClientEvents {
    private AsymptoticVaultClientEvents() {
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(
                (BlockEntityType) AsymptoticVaultBootstrap.ASYMPTOTIC_VAULT_BLOCK_ENTITY.get(),
                AsymptoticVaultItemPileRenderer::new
        );
    }
}
