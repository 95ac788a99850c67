// Stand-in for the host class net.minecraft.world.level.storage.loot.LootPool: a plain replacement, not the original.
package net.minecraft.world.level.storage.loot;

public class LootPool {
}
