package com.galtalin.vault.client.effect;

import com.mojang.blaze3d.vertex.VertexConsumer;

/**
 * Ring line color bridge: replaces the requested RGB with the current scanner-mode ring
 * color and keeps the given alpha.
 */
public final class ScannerRingColorBridge {

    private ScannerRingColorBridge() {
    }

    public static VertexConsumer color(VertexConsumer consumer, int red, int green, int blue, int alpha) {
        // The colour is read from the mode bridge on every call, so a mode switch applies from the
        // next vertex on.
        return consumer.m_6122_(
                ScannerEntityModeBridge.ringRed(),
                ScannerEntityModeBridge.ringGreen(),
                ScannerEntityModeBridge.ringBlue(),
                alpha
        );
    }
}
