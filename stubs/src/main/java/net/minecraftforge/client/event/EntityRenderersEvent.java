// Stand-in for the host class net.minecraftforge.client.event.EntityRenderersEvent: a plain replacement, not the original.
package net.minecraftforge.client.event;

public class EntityRenderersEvent {
}
