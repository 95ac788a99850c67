// Stand-in for the host class net.minecraftforge.eventbus.api.EventPriority: a plain replacement, not the original.
package net.minecraftforge.eventbus.api;

/** Listener order on a bus: HIGHEST runs first. */
public enum EventPriority {
    HIGHEST, HIGH, NORMAL, LOW, LOWEST
}
