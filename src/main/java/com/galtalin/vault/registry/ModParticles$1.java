/*
 * Subclass of SimpleParticleType whose constructor passes overrideLimiter straight to the parent.
 */
package com.galtalin.vault.registry;

import net.minecraft.core.particles.SimpleParticleType;

class ModParticles$1 extends SimpleParticleType {
    ModParticles$1(boolean overrideLimiter) {
        super(overrideLimiter);
    }
}
