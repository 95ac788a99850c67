// Stand-in for the host class net.minecraft.world.Containers: a plain replacement, not the original.
package net.minecraft.world;

public class Containers {
}
