// Stand-in for the host class net.minecraft.world.item.UseAnim: a plain replacement, not the original.
package net.minecraft.world.item;

public class UseAnim {
}
