// Stand-in for the host class net.minecraft.world.level.ItemLike: a plain replacement, not the original.
package net.minecraft.world.level;

public class ItemLike {
}
