// Stand-in for the host class net.minecraftforge.event.entity.living.LivingAttackEvent: a plain replacement, not the original.
package net.minecraftforge.event.entity.living;

public class LivingAttackEvent {
}
