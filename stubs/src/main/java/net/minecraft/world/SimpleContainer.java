// Stand-in for the host class net.minecraft.world.SimpleContainer: a plain replacement, not the original.
package net.minecraft.world;

public class SimpleContainer {
}
