/*
 * Opens the teleporter remote screen on the client, building a TeleporterRemoteScreen from the
 * held stack and the hand holding it.
 */
package com.galtalin.vault.teleporter.client;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

public final class TeleporterRemoteClientHooks {
    private TeleporterRemoteClientHooks() {}

    public static void open(ItemStack stack, InteractionHand hand) {
        Minecraft.m_91087_().m_91152_(new TeleporterRemoteScreen(stack, hand));
    }
}
