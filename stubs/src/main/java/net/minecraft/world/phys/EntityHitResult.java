// Stand-in for the host class net.minecraft.world.phys.EntityHitResult: a plain replacement, not the original.
package net.minecraft.world.phys;

public class EntityHitResult {
}
