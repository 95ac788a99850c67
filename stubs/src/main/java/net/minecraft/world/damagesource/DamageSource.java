// Stand-in for the host class net.minecraft.world.damagesource.DamageSource: a plain replacement, not the original.
package net.minecraft.world.damagesource;

public class DamageSource {
}
