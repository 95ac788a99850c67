// Stand-in for the host class net.minecraft.world.entity.SpawnGroupData: a plain replacement, not the original.
package net.minecraft.world.entity;

/** Data shared by a group of mobs spawned together. */
public interface SpawnGroupData {
}
