// Stand-in for the host class net.minecraftforge.event.entity.player.EntityItemPickupEvent: a plain replacement, not the original.
package net.minecraftforge.event.entity.player;

public class EntityItemPickupEvent {
}
