/*
 * Supplies the rift lantern's custom item renderer: one RiftLanternRenderer built together with
 * this extension object and returned on every getCustomRenderer call.
 */
package com.galtalin.vault.item;

import com.galtalin.vault.client.RiftLanternRenderer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public final class RiftLanternItemClientExtensions implements IClientItemExtensions {
    private final RiftLanternRenderer renderer = new RiftLanternRenderer();

    @Override
    public BlockEntityWithoutLevelRenderer getCustomRenderer() {
        return renderer;
    }
}
