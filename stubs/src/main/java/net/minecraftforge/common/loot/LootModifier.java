// Stand-in for the host class net.minecraftforge.common.loot.LootModifier: a plain replacement, not the original.
package net.minecraftforge.common.loot;

public class LootModifier {
}
