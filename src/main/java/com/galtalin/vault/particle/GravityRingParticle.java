/*
 * Client particle for a pale aqua ring sprite that lives longer than the other particles here,
 * rises slowly while taking its sprite frame from its age and fades out; its Provider builds one
 * per spawn from its sprite set.
 */
package com.galtalin.vault.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

public class GravityRingParticle extends TextureSheetParticle {
    private final SpriteSet sprites;

    protected GravityRingParticle(
            ClientLevel level,
            double x, double y, double z,
            double xd, double yd, double zd,
            SpriteSet sprites
    ) {
        super(level, x, y, z, xd, yd, zd);
        this.sprites = sprites;

        // Lifetime 16 to 23 ticks, size 0.10 to just under 0.16, starting alpha 0.80.
        this.f_107225_ = 16 + this.f_107223_.m_188503_(8);
        this.f_107663_ = 0.10F + this.f_107223_.m_188501_() * 0.06F;
        this.f_107230_ = 0.80F;

        // Aqua, the colour of the Anti-Grav Pulse message.
        this.f_107227_ = 0.35F;
        this.f_107228_ = 0.90F;
        this.f_107229_ = 1.00F;

        // The ring drifts upwards, as the pulse lifts what it catches.
        this.f_107215_ = xd * 0.20D;
        // A fixed 0.02 is added to 20% of the requested vertical speed, so even a ring spawned
        // with no motion rises.
        this.f_107216_ = yd * 0.20D + 0.02D;
        this.f_107217_ = zd * 0.20D;

        // Picks the first frame before the first tick.
        m_108339_(sprites);
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        // Re-picked by age each tick; the alpha set below drops from 0.80 to 0, so with a lifetime
        // of 20, age 5 gives 0.80 * 0.75 = 0.60.
        m_108339_(sprites);

        // Fades out linearly over the lifetime.
        this.f_107230_ = Math.max(0.0F, 0.80F * (1.0F - (float) this.f_107224_ / (float) this.f_107225_));
    }

    @Override
    public ParticleRenderType m_7556_() {
        // Translucent sheet, needed for the alpha fade to show.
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
            // The type is unused; the sprite set given to this provider is shared by every ring.
            return new GravityRingParticle(level, x, y, z, xd, yd, zd, sprites);
        }
    }
}
