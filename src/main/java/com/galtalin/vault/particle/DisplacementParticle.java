/*
 * Client particle in purple with a short random lifetime that takes its sprite frame from its age,
 * shrinks each tick and fades out; its Provider builds one per spawn from the sprite set it was
 * made with.
 */
package com.galtalin.vault.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

public class DisplacementParticle extends TextureSheetParticle {
    private final SpriteSet sprites;

    protected DisplacementParticle(
            ClientLevel level,
            double x, double y, double z,
            double xd, double yd, double zd,
            SpriteSet sprites
    ) {
        super(level, x, y, z, xd, yd, zd);
        this.sprites = sprites;

        // Lifetime 10 to 15 ticks, size 0.09 to just under 0.17, starting alpha 0.70.
        this.f_107225_ = 10 + this.f_107223_.m_188503_(6);
        this.f_107663_ = 0.09F + this.f_107223_.m_188501_() * 0.08F;
        this.f_107230_ = 0.70F;

        // Colour as red, green and blue multipliers on the sprite.
        this.f_107227_ = 0.55F;
        this.f_107228_ = 0.20F;
        this.f_107229_ = 0.85F;

        // The velocity becomes 30% of the requested one, overriding what the superclass
        // constructor set.
        this.f_107215_ = xd * 0.30D;
        this.f_107216_ = yd * 0.30D;
        this.f_107217_ = zd * 0.30D;

        // Picks the first frame so the particle has a sprite before its first tick.
        m_108339_(sprites);
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        // Re-picked every tick so the frame follows age across the lifetime.
        m_108339_(sprites);

        // Shrinks as it fades.
        this.f_107663_ *= 0.95F;
        // Alpha falls linearly with age: with a lifetime of 12, age 6 gives 0.70 * 0.5 = 0.35;
        // after 10 ticks the size is about 0.60 of its start (0.95^10).
        this.f_107230_ = Math.max(0.0F, 0.70F * (1.0F - (float) this.f_107224_ / (float) this.f_107225_));
    }

    @Override
    public ParticleRenderType m_7556_() {
        // Translucent sheet, so the falling alpha is drawn.
        return ParticleRenderType.f_107431_;
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle m_6966_(
                SimpleParticleType type,
                ClientLevel level,
                double x, double y, double z,
                double xd, double yd, double zd
        ) {
            // The type is unused; every spawn shares this provider's sprite set.
            return new DisplacementParticle(level, x, y, z, xd, yd, zd, sprites);
        }
    }
}
