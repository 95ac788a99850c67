// Stand-in for the host class net.minecraft.world.level.storage.loot.predicates.LootItemCondition: a plain replacement, not the original.
package net.minecraft.world.level.storage.loot.predicates;

import java.util.function.Predicate;
import net.minecraft.world.level.storage.loot.LootContext;

/** A test on a loot context; loot guarded by it is given only when it passes. */
public interface LootItemCondition extends Predicate<LootContext> {
}
