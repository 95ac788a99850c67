// Stand-in for the host class net.minecraft.world.effect.MobEffect: a plain replacement, not the original.
package net.minecraft.world.effect;

public class MobEffect {
}
