// Stand-in for the host class net.minecraftforge.event.entity.living.LivingFallEvent: a plain replacement, not the original.
package net.minecraftforge.event.entity.living;

public class LivingFallEvent {
}
