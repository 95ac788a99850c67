package com.galtalin.vault.client.primeworkbench;

import com.galtalin.vault.network.ModNetworking;
import com.galtalin.vault.network.PrimeWorkbenchModePacket;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

/**
 * Client-only helpers kept in their own class so that client classes are only
 * referenced from here.
 */
public final class PrimeWorkbenchClientOnly {

    private PrimeWorkbenchClientOnly() {}

    /** Opens the prime workbench tab screen directly. */
    public static void open(int mode, BlockPos pos) {
        // Replaces whatever screen is open. The new screen clamps the mode to 0..4.
        Minecraft.m_91087_().m_91152_(new PrimeWorkbenchDirectScreen(mode, pos));
    }

    /** Sends a mode-change packet to the server. Called by `PrimeWorkbenchDirectScreen`
     *  when the player clicks a tab. */
    public static void sendMode(BlockPos pos, int target) {
        // The position goes out as three separate ints, followed by the target mode.
        ModNetworking.CHANNEL.sendToServer(
            new PrimeWorkbenchModePacket(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), target));
    }
}
