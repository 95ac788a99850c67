// Stand-in for the host class net.minecraft.core.particles.SimpleParticleType: a plain replacement, not the original.
package net.minecraft.core.particles;

/** A particle type without data: the type is its own options. */
public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    public SimpleParticleType(boolean overrideLimiter) {
        super(overrideLimiter);
    }

    @Override
    public SimpleParticleType m_6012_() {
        return this;
    }
}
