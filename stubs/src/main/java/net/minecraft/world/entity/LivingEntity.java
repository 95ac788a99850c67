// Stand-in for the host class net.minecraft.world.entity.LivingEntity: a plain replacement, not the original.
package net.minecraft.world.entity;

public class LivingEntity {
}
