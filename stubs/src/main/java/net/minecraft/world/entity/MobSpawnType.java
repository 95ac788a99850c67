// Stand-in for the host class net.minecraft.world.entity.MobSpawnType: a plain replacement, not the original.
package net.minecraft.world.entity;

public class MobSpawnType {
}
