// Stand-in for the host class net.minecraft.world.item.Rarity: a plain replacement, not the original.
package net.minecraft.world.item;

public enum Rarity {
    COMMON,
    UNCOMMON,
    RARE,
    EPIC
}
