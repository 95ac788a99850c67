/*
 * Defines a client particle whose constructor seeds its fields with fixed and random values and
 * damps the spawn velocity. Each m_5989_ tick shrinks it, fades f_107230_ linearly by f_107224_
 * over f_107225_, and re-rolls f_107227_ to f_107229_. The nested Provider hands its one SpriteSet
 * to every particle it creates.
 */
package com.galtalin.vault.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

public class RiftParticle extends TextureSheetParticle {
    private final SpriteSet sprites;

    protected RiftParticle(
            ClientLevel level,
            double x, double y, double z,
            double xd, double yd, double zd,
            SpriteSet sprites
    ) {
        super(level, x, y, z, xd, yd, zd);
        this.sprites = sprites;

        // f_107225_ is the divisor of the fade in m_5989_, and it is set to at least 14 plus the
        // m_188503_(8) draw.
        this.f_107225_ = 14 + this.f_107223_.m_188503_(8);
        this.f_107663_ = 0.08F + this.f_107223_.m_188501_() * 0.10F;
        this.f_107230_ = 0.45F;

        this.f_107227_ = 0.30F;
        this.f_107228_ = 0.05F;
        this.f_107229_ = 0.45F;

        // The spawn velocity is damped, and more strongly on the vertical axis: an xd of 0.4
        // becomes 0.1, and a yd of 0.4 becomes 0.06.
        this.f_107215_ = xd * 0.25D;
        this.f_107216_ = yd * 0.15D;
        this.f_107217_ = zd * 0.25D;

        m_108339_(sprites);
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        m_108339_(sprites);

        // The shrink compounds every tick, so after 20 ticks the size is about 0.74 of where it
        // started.
        this.f_107663_ *= 0.985F;

        // This value falls linearly from 0.45 to 0. With f_107225_ at 20 and f_107224_ at 10 it is
        // 0.225, and the max clamps it at 0 once f_107224_ passes f_107225_.
        this.f_107230_ = Math.max(0.0F, 0.45F * (1.0F - (float) this.f_107224_ / (float) this.f_107225_));

        // The first and third of these fields take a fresh m_188501_ draw each tick, so they
        // flicker instead of keeping the constructor's 0.30 and 0.45.
        this.f_107227_ = 0.22F + this.f_107223_.m_188501_() * 0.18F;
        this.f_107228_ = 0.02F;
        this.f_107229_ = 0.32F + this.f_107223_.m_188501_() * 0.30F;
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

        @Override
        public Particle m_6966_(
                SimpleParticleType type,
                ClientLevel level,
                double x, double y, double z,
                double xd, double yd, double zd
        ) {
            return new RiftParticle(level, x, y, z, xd, yd, zd, sprites);
        }
    }
}
