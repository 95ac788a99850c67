/*
 * Provides markSlam and onRenderLevel as static entry points whose bodies do nothing, so calling
 * them has no effect.
 */
package com.galtalin.arctanianarmor;

import net.minecraftforge.client.event.RenderLevelStageEvent;

public final class ArctanianBattleaxeRootStrips {
    private ArctanianBattleaxeRootStrips() {}

    public static void markSlam(long startMs) {
        // Intentionally a no-op.
    }

    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Intentionally a no-op.
    }
}
