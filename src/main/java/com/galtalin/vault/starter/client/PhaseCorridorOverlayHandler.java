/*
 * Cancels the client's block screen-effect overlay whenever the block involved is the phase
 * corridor, so that block never shows the overlay other blocks would.
 */
package com.galtalin.vault.starter.client;

import com.galtalin.vault.starter.StarterWeaponRegistration;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderBlockScreenEffectEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "arctanias_vault", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class PhaseCorridorOverlayHandler {
    private PhaseCorridorOverlayHandler() { }

    @SubscribeEvent
    public static void onBlockOverlay(RenderBlockScreenEffectEvent event) {
        if (event.getBlockState().m_60734_() == StarterWeaponRegistration.PHASE_CORRIDOR) {
            event.setCanceled(true);
        }
    }
}
