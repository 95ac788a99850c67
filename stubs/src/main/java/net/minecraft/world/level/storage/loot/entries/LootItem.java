// Stand-in for the host class net.minecraft.world.level.storage.loot.entries.LootItem: a plain replacement, not the original.
package net.minecraft.world.level.storage.loot.entries;

public class LootItem {
}
