// Stand-in for the host class net.minecraft.core.particles.ItemParticleOption: a plain replacement, not the original.
package net.minecraft.core.particles;

public class ItemParticleOption {
}
