/*
 * Subclasses SimpleParticleType; its only constructor forwards the overrideLimiter flag to super.
 */
package com.galtalin.vault.registry;

import net.minecraft.core.particles.SimpleParticleType;

class ModParticles$4 extends SimpleParticleType {
    ModParticles$4(boolean overrideLimiter) {
        super(overrideLimiter);
    }
}
