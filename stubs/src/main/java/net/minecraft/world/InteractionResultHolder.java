// Stand-in for the host class net.minecraft.world.InteractionResultHolder: a plain replacement, not the original.
package net.minecraft.world;

public class InteractionResultHolder {
}
