package com.galtalin.vault.client.primeworkbench;

import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Client setup hook for the prime workbench.
 */
public final class PrimeWorkbenchClientEvents {

    /**
     * Holds only a static hook, so it is never instantiated.
     */
    private PrimeWorkbenchClientEvents() {}

    @SuppressWarnings("unused")
    public static void clientSetup(FMLClientSetupEvent event) {
        // Nothing to set up on the client.
    }
}
