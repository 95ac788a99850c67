// Stand-in for the host class net.minecraft.world.effect.MobEffectInstance: a plain replacement, not the original.
package net.minecraft.world.effect;

public class MobEffectInstance {
}
