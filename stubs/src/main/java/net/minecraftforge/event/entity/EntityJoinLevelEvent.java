// Stand-in for the host class net.minecraftforge.event.entity.EntityJoinLevelEvent: a plain replacement, not the original.
package net.minecraftforge.event.entity;

public class EntityJoinLevelEvent {
}
