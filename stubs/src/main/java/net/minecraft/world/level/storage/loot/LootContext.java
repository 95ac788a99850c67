// Stand-in for the host class net.minecraft.world.level.storage.loot.LootContext: a plain replacement, not the original.
package net.minecraft.world.level.storage.loot;

public class LootContext {
}
