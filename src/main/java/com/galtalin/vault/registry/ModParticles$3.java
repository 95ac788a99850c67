/*
 * A SimpleParticleType subclass that adds no behaviour beyond forwarding overrideLimiter upward.
 */
package com.galtalin.vault.registry;

import net.minecraft.core.particles.SimpleParticleType;

class ModParticles$3 extends SimpleParticleType {
    ModParticles$3(boolean overrideLimiter) {
        super(overrideLimiter);
    }
}
