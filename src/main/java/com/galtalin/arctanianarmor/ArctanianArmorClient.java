/*
 * Registers client-side particle providers for seven mod particle types and defines the one
 * particle class that draws all of them, told apart by an integer kind. registerParticles runs on
 * the client mod event bus and pairs each type with a Registration that carries its kind. The
 * engine turns each Registration into a Provider holding the type's sprite set, and each Provider
 * builds a new ArctanianTechParticle for every spawn. The kind then picks the spawn settings, the
 * color and the fade curve that the tick applies.
 */
package com.galtalin.arctanianarmor;

import com.galtalin.vault.client.effect.ScannerHologramSphereClientEvents;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "arctanias_vault", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ArctanianArmorClient {
    private ArctanianArmorClient() {}

    @SubscribeEvent
    public static void registerParticles(RegisterParticleProvidersEvent event) {
        // Kinds are assigned only here, 0 through 6 as listed, with the hammer trace taking 6
        // though it is registered fourth; the particle code compares against these numbers, so
        // changing one changes that type's color, motion and fade.
        event.registerSpriteSet((ParticleType) ArctanianArmorMod.CORE_SPARK.get(), new Registration(0));
        event.registerSpriteSet((ParticleType) ArctanianArmorMod.SEAL_HEX.get(), new Registration(1));
        event.registerSpriteSet((ParticleType) ArctanianArmorMod.ASHFALL_TRACE.get(), new Registration(2));
        event.registerSpriteSet((ParticleType) ArctanianArmorMod.HAMMER_ASHFALL_TRACE.get(), new Registration(6));
        event.registerSpriteSet((ParticleType) ArctanianArmorMod.LIFE_RUNE.get(), new Registration(3));
        event.registerSpriteSet((ParticleType) ArctanianArmorMod.LIFE_LINE_BLUE.get(), new Registration(4));
        event.registerSpriteSet((ParticleType) ArctanianArmorMod.LIFE_LINE_RED.get(), new Registration(5));
    }

    /**
     * Keeps the kind until the engine supplies the sprite set, so the Provider built from it gets
     * both.
     */
    private static final class Registration implements ParticleEngine.SpriteParticleRegistration<SimpleParticleType> {
        private final int kind;
        private Registration(int kind) { this.kind = kind; }
        @Override public ParticleProvider<SimpleParticleType> m_107419_(SpriteSet sprites) { return new Provider(sprites, kind); }
    }

    private static final class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        private final int kind;

        private Provider(SpriteSet sprites, int kind) {
            this.sprites = sprites;
            this.kind = kind;
        }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level, double x, double y, double z, double dx, double dy, double dz) {
            // Every spawn gets a new particle that shares this provider's sprite set and kind.
            return new ArctanianTechParticle(level, x, y, z, dx, dy, dz, sprites, kind);
        }
    }

    private static final class ArctanianTechParticle extends TextureSheetParticle {
        private final SpriteSet sprites;
        private final int kind;

        private ArctanianTechParticle(ClientLevel level, double x, double y, double z, double dx, double dy, double dz, SpriteSet sprites, int kind) {
            super(level, x, y, z, dx, dy, dz);
            this.sprites = sprites;
            this.kind = kind;
            // Each kind 6 particle also starts a hammer pulse at its spawn point, once per
            // particle created, before any other setup runs.
            if (kind == 6) ScannerHologramSphereClientEvents.spawnHammerPulse(x, y, z);
            this.f_107219_ = false;
            this.f_107226_ = 0.0F;
            this.f_172258_ = 0.86F;
            // Kinds 4 and 5 set f_107225_ to 2 and kind 6 sets it to 1, and both zero the three
            // motion fields, so the dx, dy, dz passed in are dropped; every other kind draws
            // f_107225_ from 10 to 19, f_107663_ from 0.09 up to just under 0.16, and keeps 35% of
            // dx, dy, dz, so a dx of 1.0 becomes 0.35.
            if (kind == 4 || kind == 5) {
                this.f_107225_ = 2;
                this.f_107663_ = 0.065F;
                this.f_107215_ = 0.0D;
                this.f_107216_ = 0.0D;
                this.f_107217_ = 0.0D;
            } else if (kind == 6) {
                this.f_107225_ = 1;
                this.f_107663_ = 0.0F + (float) Math.random() * 0.0F;
                this.f_107215_ = 0.0D;
                this.f_107216_ = 0.0D;
                this.f_107217_ = 0.0D;
            } else {
                this.f_107225_ = 10 + (int) (Math.random() * 10.0D);
                this.f_107663_ = 0.09F + (float) Math.random() * 0.07F;
                this.f_107215_ = dx * 0.35D;
                this.f_107216_ = dy * 0.35D;
                this.f_107217_ = dz * 0.35D;
            }
            applyColor(kind);
            // Starting value for m_107271_ is 0.98 for kinds 4 and 5 and 0.92 for the rest; from
            // the first tick on, the fade curve in m_5989_ replaces it.
            m_107271_(kind == 4 || kind == 5 ? 0.98F : 0.92F);
            m_108339_(sprites);
        }

        /**
         * Any kind other than 1 to 6, including kind 0, takes the last branch.
         */
        private void applyColor(int particleKind) {
            if (particleKind == 1) m_107253_(0.20F, 0.95F, 1.00F);
            else if (particleKind == 2) m_107253_(0.35F, 0.35F, 0.35F);
            else if (particleKind == 3) m_107253_(0.35F, 1.00F, 0.92F);
            else if (particleKind == 4) m_107253_(0.08F, 0.42F, 1.00F);
            else if (particleKind == 5) m_107253_(1.00F, 0.08F, 0.03F);
            else if (particleKind == 6) m_107253_(0.10F, 0.85F, 1.00F);
            else m_107253_(0.10F, 0.62F, 1.00F);
        }

        @Override
        public void m_5989_() {
            super.m_5989_();
            // A non-positive f_107225_ counts as a finished ratio of 1, so the division never runs
            // on zero.
            float life = f_107225_ <= 0 ? 1.0F : (float) f_107224_ / (float) f_107225_;
            // Kinds 4 and 5 hold 0.98 until the ratio reaches 0.8 and then fall linearly to 0, so
            // a ratio of 0.9 gives 0.5; kind 6 holds 0.94 until 0.7; other kinds fall as 1 minus
            // the ratio, so 6 of 15 gives 0.6; Math.max keeps the value at or above 0 once the
            // ratio passes 1.
            if (kind == 4 || kind == 5) m_107271_(life < 0.80F ? 0.98F : Math.max(0.0F, (1.0F - life) / 0.20F));
            else if (kind == 6) m_107271_(life < 0.70F ? 0.94F : Math.max(0.0F, (1.0F - life) / 0.30F));
            else m_107271_(Math.max(0.0F, 1.0F - life));
            // Called again on every tick with the same sprite set, after the fade value for this
            // tick is set.
            m_108339_(sprites);
        }

        @Override
        public ParticleRenderType m_7556_() {
            return ParticleRenderType.f_107431_;
        }
    }
}
