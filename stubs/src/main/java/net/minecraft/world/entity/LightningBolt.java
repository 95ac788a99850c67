// Stand-in for the host class net.minecraft.world.entity.LightningBolt: a plain replacement, not the original.
package net.minecraft.world.entity;

public class LightningBolt {
}
