// Stand-in for the host class net.minecraftforge.event.entity.player.ItemTooltipEvent: a plain replacement, not the original.
package net.minecraftforge.event.entity.player;

public class ItemTooltipEvent {
}
