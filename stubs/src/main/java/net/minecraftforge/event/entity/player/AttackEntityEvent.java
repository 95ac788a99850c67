// Stand-in for the host class net.minecraftforge.event.entity.player.AttackEntityEvent: a plain replacement, not the original.
package net.minecraftforge.event.entity.player;

public class AttackEntityEvent {
}
