// Stand-in for the host class net.minecraft.world.entity.EntityType: a plain replacement, not the original.
package net.minecraft.world.entity;

public class EntityType {
}
