package com.galtalin.arctanianarmor;

final class ArctanianBattleaxeSpikeBurst {
    private ArctanianBattleaxeSpikeBurst() {}

    /**
     * All three methods are deliberately empty, so calling them has no effect.
     */
    public static void spawnClientOnce(long slamStartMs, long slamEndMs) {
        // Intentionally a no-op.
    }

    public static void pulseFromClientTimer() {
        // Intentionally a no-op.
    }

    public static void spawn(Object client) {
        // Intentionally a no-op.
    }
}
