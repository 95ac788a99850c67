// Stand-in for the host class net.minecraft.world.entity.projectile.ProjectileUtil: a plain replacement, not the original.
package net.minecraft.world.entity.projectile;

public class ProjectileUtil {
}
