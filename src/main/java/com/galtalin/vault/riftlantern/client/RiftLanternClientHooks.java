/*
 * Builds a RiftLanternScreen for the given stack and hand and passes it to m_91152_ on the
 * Minecraft instance returned by m_91087_.
 */
package com.galtalin.vault.riftlantern.client;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

public final class RiftLanternClientHooks {
    private RiftLanternClientHooks() {}

    public static void open(ItemStack stack, InteractionHand hand) {
        Minecraft.m_91087_().m_91152_(new RiftLanternScreen(stack, hand));
    }
}
