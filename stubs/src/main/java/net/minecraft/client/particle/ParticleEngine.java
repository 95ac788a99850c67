// Stand-in for the host class net.minecraft.client.particle.ParticleEngine: the particle providers per type, and the live particles it spawns and ticks.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceLocation;

public class ParticleEngine {
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final Map<ParticleType<?>, MutableSpriteSet> spriteSets = new HashMap<>();
    private final List<Particle> particles = new ArrayList<>();

    /** Registers a provider built over the type's sprite set. */
    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        MutableSpriteSet sprites = spriteSets.computeIfAbsent(type, key -> new MutableSpriteSet());
        providers.put(type, registration.m_107419_(sprites));
    }

    /** Gives a type's sprite set its sprites (from the particle definition's texture list). */
    public void bindSprites(ParticleType<?> type, List<ResourceLocation> textures) {
        spriteSets.computeIfAbsent(type, key -> new MutableSpriteSet()).rebind(textures);
    }

    // createParticle: built by the type's provider in the client level, and added
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Particle m_107347_(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        ParticleProvider provider = providers.get(options.m_6012_());
        if (provider == null) return null;
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        Particle particle = provider.m_6966_(options, level, x, y, z, xd, yd, zd);
        if (particle != null) add(particle);
        return particle;
    }

    public void add(Particle particle) {
        particles.add(particle);
    }

    /** Ticks every particle and drops the ones that are done. */
    public void tick() {
        for (Particle particle : new ArrayList<>(particles)) {
            particle.m_5989_();
        }
        particles.removeIf(particle -> !particle.isAlive());
    }

    /** Draws every live particle, as one batch of quads on the particle atlas (a host frame's particle pass). */
    public void render(net.minecraft.client.Camera camera, float partialTick) {
        if (particles.isEmpty()) return;
        com.mojang.blaze3d.systems.RenderSystem.setShaderTexture(0, new ResourceLocation("minecraft", "textures/atlas/particles.png"));
        com.mojang.blaze3d.vertex.BufferBuilder builder = com.mojang.blaze3d.vertex.Tesselator.m_85913_().m_85915_();
        builder.m_166779_(com.mojang.blaze3d.vertex.VertexFormat.Mode.QUADS, com.mojang.blaze3d.vertex.DefaultVertexFormat.PARTICLE);
        for (Particle particle : particles) particle.m_5744_(builder, camera, partialTick);
        com.mojang.blaze3d.vertex.Tesselator.m_85913_().m_85914_();
    }

    /** The live particles. */
    public List<Particle> particles() {
        return Collections.unmodifiableList(particles);
    }

    public void clearParticles() {
        particles.clear();
    }

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        // create
        ParticleProvider<T> m_107419_(SpriteSet sprites);
    }

    /** A sprite set whose frames are bound after registration; a placeholder sprite until then. */
    static final class MutableSpriteSet implements SpriteSet {
        private final List<TextureAtlasSprite> sprites = new ArrayList<>();

        MutableSpriteSet() {
            sprites.add(new TextureAtlasSprite(new ResourceLocation("minecraft", "missingno"), 0.0F, 1.0F, 0.0F, 1.0F));
        }

        void rebind(List<ResourceLocation> textures) {
            sprites.clear();
            for (ResourceLocation texture : textures) sprites.add(new TextureAtlasSprite(texture, 0.0F, 1.0F, 0.0F, 1.0F));
            if (sprites.isEmpty()) sprites.add(new TextureAtlasSprite(new ResourceLocation("minecraft", "missingno"), 0.0F, 1.0F, 0.0F, 1.0F));
        }

        @Override
        public TextureAtlasSprite get(int age, int lifetime) {
            int frame = lifetime <= 0 ? 0 : age * (sprites.size() - 1) / lifetime;
            return sprites.get(Math.max(0, Math.min(sprites.size() - 1, frame)));
        }
    }
}
