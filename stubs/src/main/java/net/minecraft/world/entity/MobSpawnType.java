// Stand-in for the host class net.minecraft.world.entity.MobSpawnType: a plain replacement, not the original.
package net.minecraft.world.entity;

/** Why a mob was spawned. */
public enum MobSpawnType {
    NATURAL,
    STRUCTURE,
    COMMAND
}
