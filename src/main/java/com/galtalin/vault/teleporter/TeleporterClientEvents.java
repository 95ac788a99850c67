/*
 * Binds TeleporterRenderer to the teleporter block entity type when the renderer registration
 * event reaches registerRenderers.
 */
package com.galtalin.vault.teleporter;

import net.minecraftforge.client.event.EntityRenderersEvent;

public final class TeleporterClientEvents {
    private TeleporterClientEvents() {
    }

    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(TeleporterBootstrap.TELEPORTER_BLOCK_ENTITY.get(), TeleporterRenderer::new);
    }
}
