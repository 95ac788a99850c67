// Stand-in for the host class net.minecraftforge.event.entity.item.ItemTossEvent: a plain replacement, not the original.
package net.minecraftforge.event.entity.item;

public class ItemTossEvent {
}
