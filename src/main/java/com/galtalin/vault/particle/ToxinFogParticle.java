/*
 * Defines a client fog particle that stores a base size and alpha, then recomputes both from them
 * on each tick. The fade-in, fade-out and growth all follow the ratio of f_107224_ to f_107225_.
 * The three fields f_107227_ to f_107229_ are re-rolled from a fresh draw every tick. The nested
 * Provider passes its SpriteSet to each new particle.
 */
package com.galtalin.vault.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

public class ToxinFogParticle extends TextureSheetParticle {
    private final SpriteSet sprites;
    private final float baseSize;
    private final float baseAlpha;

    protected ToxinFogParticle(
            ClientLevel level,
            double x, double y, double z,
            double xd, double yd, double zd,
            SpriteSet sprites
    ) {
        super(level, x, y, z, xd, yd, zd);
        this.sprites = sprites;
        // When f_107223_ is null, a fixed 0.35 replaces the random draw and the extra term of
        // f_107225_ is 0, which gives a value of 8.
        float rand = this.f_107223_ == null ? 0.35F : this.f_107223_.m_188501_();
        this.f_107225_ = 8 + (this.f_107223_ == null ? 0 : this.f_107223_.m_188503_(3));

        // With rand at 0.35, baseSize is 1.832 and baseAlpha is 0.615. Both are kept so that
        // m_5989_ scales from fixed bases instead of compounding its own output.
        this.baseSize = 1.58F + rand * 0.72F;
        this.baseAlpha = 0.58F + rand * 0.10F;
        this.f_107663_ = this.baseSize;
        this.f_107230_ = this.baseAlpha;

        this.f_107227_ = 0.10F + rand * 0.08F;
        this.f_107228_ = 0.72F + rand * 0.22F;
        this.f_107229_ = 0.08F;

        this.f_107215_ = xd * 0.035D;
        // The 0.002 term adds a slight upward drift even when yd is 0.
        this.f_107216_ = yd * 0.02D + 0.002D;
        this.f_107217_ = zd * 0.035D;

        m_108339_(sprites);
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        m_108339_(sprites);

        // A non-positive f_107225_ counts as the end of life, which avoids dividing by zero.
        float lifeRatio = this.f_107225_ <= 0 ? 1.0F : (float) this.f_107224_ / (float) this.f_107225_;
        float fadeIn = Math.min(1.0F, lifeRatio / 0.16F);
        // fadeIn reaches 1 at a ratio of 0.16, while fadeOut starts dropping at 0.62 and reaches 0
        // at 1.0. With f_107225_ at 8 and f_107224_ at 6, the ratio is 0.75 and fadeOut is about
        // 0.658, so a baseAlpha of 0.615 gives an alpha near 0.405.
        float fadeOut = Math.max(0.0F, 1.0F - Math.max(0.0F, lifeRatio - 0.62F) / 0.38F);

        this.f_107230_ = this.baseAlpha * Math.min(fadeIn, fadeOut);
        // The size grows linearly, ending 16 percent above baseSize.
        this.f_107663_ = this.baseSize * (1.0F + lifeRatio * 0.16F);

        float noise = this.f_107223_ == null ? 0.35F : this.f_107223_.m_188501_();
        this.f_107227_ = 0.12F + noise * 0.09F;
        this.f_107228_ = 0.68F + noise * 0.24F;
        this.f_107229_ = 0.055F;
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        /**
         * This method is public so a particle can be built without going through m_6966_, which
         * simply delegates here.
         */
        public Particle createParticle(
                SimpleParticleType type,
                ClientLevel level,
                double x, double y, double z,
                double xd, double yd, double zd
        ) {
            return new ToxinFogParticle(level, x, y, z, xd, yd, zd, sprites);
        }

        @Override
        public Particle m_6966_(
                SimpleParticleType type,
                ClientLevel level,
                double x, double y, double z,
                double xd, double yd, double zd
        ) {
            return createParticle(type, level, x, y, z, xd, yd, zd);
        }
    }
}
