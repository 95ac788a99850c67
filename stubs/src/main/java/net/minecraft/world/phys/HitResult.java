// Stand-in for the host class net.minecraft.world.phys.HitResult: a plain replacement, not the original.
package net.minecraft.world.phys;

public class HitResult {
}
