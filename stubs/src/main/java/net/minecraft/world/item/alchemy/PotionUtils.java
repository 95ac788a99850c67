// Stand-in for the host class net.minecraft.world.item.alchemy.PotionUtils: a plain replacement, not the original.
package net.minecraft.world.item.alchemy;

public class PotionUtils {
}
