/*
 * Client-side holder for whether the local player is rift-stepping and the tick it ends at, read
 * by the client staff event handlers.
 */
package com.galtalin.vault.staff;

public final class ClientRiftState {
    private static boolean active;
    private static long endTick;

    private ClientRiftState() {}

    /**
     * Both values are overwritten together; there is no synchronisation, so callers are expected
     * to run on the client thread.
     */
    public static void set(boolean nextActive, long nextEndTick) {
        active = nextActive;
        endTick = nextEndTick;
    }

    public static boolean isActive() {
        return active;
    }

    public static long endTick() {
        return endTick;
    }
}
