// Stand-in for the host class net.minecraftforge.eventbus.api.IEventBus: a plain replacement, not the original.
package net.minecraftforge.eventbus.api;

public class IEventBus {
}
