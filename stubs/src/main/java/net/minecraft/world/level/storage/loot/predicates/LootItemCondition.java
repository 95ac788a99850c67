// Stand-in for the host class net.minecraft.world.level.storage.loot.predicates.LootItemCondition: a plain replacement, not the original.
package net.minecraft.world.level.storage.loot.predicates;

public class LootItemCondition {
}
