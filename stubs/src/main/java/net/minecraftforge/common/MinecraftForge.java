// Stand-in for the host class net.minecraftforge.common.MinecraftForge: a plain replacement, not the original.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

/** Holds the game-wide (FORGE) event bus. */
public class MinecraftForge {
    public static final IEventBus EVENT_BUS = new EventBus("FORGE");
}
