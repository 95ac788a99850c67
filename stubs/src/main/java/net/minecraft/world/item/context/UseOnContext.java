// Stand-in for the host class net.minecraft.world.item.context.UseOnContext: a plain replacement, not the original.
package net.minecraft.world.item.context;

public class UseOnContext {
}
