// Stand-in for the host class net.minecraft.world.item.UseAnim: a plain replacement, not the original.
package net.minecraft.world.item;

/** Pose a living entity takes while using an item. */
public enum UseAnim {
    NONE,
    BLOCK,
    SPEAR
}
