// Stand-in for the host class net.minecraft.world.level.storage.loot.providers.number.UniformGenerator: a plain replacement, not the original.
package net.minecraft.world.level.storage.loot.providers.number;

public class UniformGenerator {
}
