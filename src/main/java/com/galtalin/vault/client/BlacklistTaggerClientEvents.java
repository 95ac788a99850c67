package com.galtalin.vault.client;

import com.galtalin.vault.network.BlacklistTaggerTogglePacket;
import com.galtalin.vault.network.ModNetworking;
import com.galtalin.vault.registry.KubeJsItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side hook on the attack key for the blacklist tagger: when the tagger is held in the
 * off hand and the crosshair hits nothing, a toggle packet is sent to the server.
 */
@Mod.EventBusSubscriber(modid = "arctanias_vault", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class BlacklistTaggerClientEvents {
    private BlacklistTaggerClientEvents() {
    }

    @SubscribeEvent
    public static void onInteractionKey(InputEvent.InteractionKeyMappingTriggered event) {
        // Only the attack key is handled; use and pick keys pass through.
        if (!event.isAttack()) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (player == null) {
            return;
        }
        if (!player.m_21206_().m_150930_(KubeJsItems.BLACKLIST_TAG.get())) {
            return;
        }
        HitResult hitResult = minecraft.f_91077_;
        // A null hit result counts as a miss, so the toggle is sent.
        if (hitResult != null && hitResult.m_6662_() != HitResult.Type.MISS) {
            // The crosshair is on a block or entity; leave the attack to vanilla.
            return;
        }
        // The event is not canceled, so the normal attack swing still happens.
        ModNetworking.CHANNEL.sendToServer(new BlacklistTaggerTogglePacket());
    }
}
