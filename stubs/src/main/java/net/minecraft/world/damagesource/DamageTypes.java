// Stand-in for the host class net.minecraft.world.damagesource.DamageTypes: a plain replacement, not the original.
package net.minecraft.world.damagesource;

public class DamageTypes {
}
