// Stand-in for the host class net.minecraft.world.item.alchemy.PotionBrewing: a plain replacement, not the original.
package net.minecraft.world.item.alchemy;

public class PotionBrewing {
}
