/*
 * While ClientRiftState is active, sends the local player's movement input and yaw to the server
 * in a RiftStepInputPacket once per client tick.
 */
package com.galtalin.vault.staff;

import com.galtalin.vault.network.ModNetworking;
import com.galtalin.vault.network.RiftStepInputPacket;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "arctanias_vault", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RiftStepInputClientEvents {
    private RiftStepInputClientEvents() {}

    @SubscribeEvent
    public static void clientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null || !ClientRiftState.isActive()) {
            return;
        }

        // Built the same way as in ClientStaffEvents.phaseClientMovement: forward and strafe end
        // in -1..1 and vertical is -0.24, 0 or 0.24, with opposing keys cancelling.
        int forward = 0;
        int strafe = 0;
        double vertical = 0.0D;
        if (minecraft.f_91066_.f_92085_.m_90857_()) forward++;
        if (minecraft.f_91066_.f_92087_.m_90857_()) forward--;
        if (minecraft.f_91066_.f_92086_.m_90857_()) strafe++;
        if (minecraft.f_91066_.f_92088_.m_90857_()) strafe--;
        if (minecraft.f_91066_.f_92089_.m_90857_()) vertical += 0.24D;
        if (minecraft.f_91066_.f_92090_.m_90857_()) vertical -= 0.24D;

        // A packet goes out every tick even with no keys held, so the server also receives
        // all-zero input while the player stands still.
        ModNetworking.CHANNEL.sendToServer(
                new RiftStepInputPacket(forward, strafe, vertical, minecraft.f_91074_.m_146908_())
        );
    }
}
