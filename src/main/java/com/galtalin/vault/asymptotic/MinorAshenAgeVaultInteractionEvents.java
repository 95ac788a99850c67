/*
 * Sends sneaking main-hand right-clicks on a minor vault block straight to that block's m_6227_,
 * and cancels the event with a SUCCESS result. Other clicks pass through unchanged.
 */
package com.galtalin.vault.asymptotic;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "arctanias_vault", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MinorAshenAgeVaultInteractionEvents {
    private MinorAshenAgeVaultInteractionEvents() {
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // The event fires once per hand, so ignoring the off hand means the block is invoked once
        // per click.
        if (event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        if (!event.getEntity().m_6144_()) {
            return;
        }

        Level level = event.getLevel();
        BlockState state = level.m_8055_(event.getPos());
        if (!(state.m_60734_() instanceof MinorAshenAgeVaultBlock minorVault)) {
            return;
        }

        // Cancelling with SUCCESS keeps the default interaction from also running after the block
        // has handled the click.
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
        minorVault.m_6227_(state, level, event.getPos(), event.getEntity(), event.getHand(), event.getHitVec());
    }
}
