/*
 * Starts the host, joins a client level and asks the particle engine to spawn each of the mod's
 * twelve particle types. For each it checks that a provider answers, that the five vault types
 * build their own classes, and that the particle's sprite and texture file carry the type's name.
 * The tick loop in the finally block runs after leaving, so a client-side static effect is aged
 * out before other tests render.
 */
package com.galtalin.vault.particle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtalin.testkit.Host;

import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.loading.StandInLauncher;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

class ParticlesTest {
    /**
     * The five types whose particle class is checked too, keyed by registry name.
     */
    private static final Map<String, Class<?>> VAULT = Map.of("gravity_ring", GravityRingParticle.class, "filament", FilamentParticle.class,
            "rift", RiftParticle.class, "displacement", DisplacementParticle.class, "toxin_fog", ToxinFogParticle.class);
    /**
     * The seven armour types, checked only for a provider, a sprite and a texture.
     */
    private static final List<String> ARMOUR = List.of("core_spark", "seal_hex", "ashfall_trace", "hammer_ashfall_trace", "life_rune",
            "life_line_blue", "life_line_red");

    /** The twelve types register, each gets a provider at client start, and each provider makes its particle with its own sprite. */
    @Test
    void everyParticleTypeHasAProviderThatMakesItsParticle() {
        Host.server();
        // Startup must report no problem that mentions particles; on failure the message shows the
        // whole list.
        assertTrue(StandInLauncher.problems().stream().noneMatch(p -> p.contains("particle")), StandInLauncher.problems()::toString);
        Minecraft minecraft = Minecraft.m_91087_();
        // No player is joined; particles are made against the client level alone.
        minecraft.join(new ClientLevel(Level.OVERWORLD), null);
        try {
            for (String name : Stream.concat(VAULT.keySet().stream(), ARMOUR.stream()).toList()) {
                ResourceLocation id = new ResourceLocation("arctanias_vault", name);
                SimpleParticleType type = (SimpleParticleType) ForgeRegistries.PARTICLE_TYPES.getValue(id);
                assertNotNull(type, name);
                // Spawns at (0.5, 70, 0.5) with 0.1 for each of the last three arguments; a null
                // result means no provider made the type.
                Particle particle = minecraft.particleEngine.m_107347_(type, 0.5, 70, 0.5, 0.1, 0.1, 0.1);
                assertNotNull(particle, "no provider made " + name);
                if (VAULT.containsKey(name)) {
                    assertEquals(VAULT.get(name), particle.getClass());
                }
                // Each particle is expected to be a TextureSheetParticle whose sprite is named
                // after the type's id, so a provider wired to another type's sprites fails here.
                assertEquals(id, ((TextureSheetParticle) particle).getSprite().getName());
                // The texture must also exist on the classpath under the type's name.
                assertNotNull(getClass().getClassLoader().getResource("assets/arctanias_vault/textures/particle/" + name + ".png"), name);
            }
        } finally {
            minecraft.leave();
            // The hammer trace's hologram pulse lives in a static list that only client ticks age (the client keeps
            // ticking after it leaves): run it out so later tests' frames don't draw it.
            for (int i = 0; i < 19; i++) minecraft.tick();
        }
    }
}
