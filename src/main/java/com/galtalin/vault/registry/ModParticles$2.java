/*
 * Extends SimpleParticleType and hands the overrideLimiter argument unchanged to the superclass
 * constructor.
 */
package com.galtalin.vault.registry;

import net.minecraft.core.particles.SimpleParticleType;

class ModParticles$2 extends SimpleParticleType {
    ModParticles$2(boolean overrideLimiter) {
        super(overrideLimiter);
    }
}
