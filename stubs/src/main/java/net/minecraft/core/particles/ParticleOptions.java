// Stand-in for the host class net.minecraft.core.particles.ParticleOptions: a plain replacement, not the original.
package net.minecraft.core.particles;

/** What a spawned particle is: its type plus any data (colour, item...). */
public interface ParticleOptions {
    // getType
    ParticleType<?> m_6012_();
}
