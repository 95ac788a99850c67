// Stand-in for the host class net.minecraft.world.level.storage.loot.parameters.LootContextParams: a plain replacement, not the original.
package net.minecraft.world.level.storage.loot.parameters;

public class LootContextParams {
}
