// Stand-in for the host class net.minecraftforge.event.LootTableLoadEvent: a plain replacement, not the original.
package net.minecraftforge.event;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraftforge.eventbus.api.Event;

/** Posted when a loot table is loaded, with its id; listeners may add pools to it. */
public class LootTableLoadEvent extends Event {
    private final ResourceLocation name;
    private final LootTable table;

    public LootTableLoadEvent(ResourceLocation name, LootTable table) {
        this.name = name;
        this.table = table;
    }

    public ResourceLocation getName() {
        return name;
    }

    public LootTable getTable() {
        return table;
    }
}
