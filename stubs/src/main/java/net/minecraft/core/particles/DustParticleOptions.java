// Stand-in for the host class net.minecraft.core.particles.DustParticleOptions: a plain replacement, not the original.
package net.minecraft.core.particles;

public class DustParticleOptions {
}
