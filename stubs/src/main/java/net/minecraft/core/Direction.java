// Stand-in for the host class net.minecraft.core.Direction: a plain replacement, not the original.
package net.minecraft.core;

public class Direction {
}
