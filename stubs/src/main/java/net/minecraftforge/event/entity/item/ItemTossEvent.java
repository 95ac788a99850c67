// Stand-in for the host class net.minecraftforge.event.entity.item.ItemTossEvent: a plain replacement, not the original.
package net.minecraftforge.event.entity.item;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.Cancelable;

/** Posted when a player throws an item out; cancelling keeps the item entity from entering the world. */
@Cancelable
public class ItemTossEvent extends Event {
    private final ItemEntity entity;
    private final Player player;

    public ItemTossEvent(ItemEntity entity, Player player) {
        this.entity = entity;
        this.player = player;
    }

    /** The thrown item entity. */
    public ItemEntity getEntity() {
        return entity;
    }

    public Player getPlayer() {
        return player;
    }
}
