// Stand-in for the host class net.minecraft.core.particles.ParticleType: a plain replacement, not the original.
package net.minecraft.core.particles;

/** A kind of particle, registered by id; T is the options a spawn of it carries. */
public abstract class ParticleType<T extends ParticleOptions> {
    private final boolean overrideLimiter;

    protected ParticleType(boolean overrideLimiter) {
        this.overrideLimiter = overrideLimiter;
    }
}
