/*
 * Spawns each listed particle type in front of a joined client and renders one frame. It takes the
 * first buffer drawn in the particle vertex format and checks that quad's colour, alpha, size,
 * position and sprite against its Spec. It then ticks the client until the particle dies and
 * checks the tick count against the lifetime range. The client is ticked on and left in finally.
 */
package com.galtalin.vault.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtalin.testkit.Host;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

class ParticleRenderTest {
    /** What each particle's code gives its quad when spawned: colour and alpha ranges, half-size range, lifetime range in ticks. */
    private record Spec(float[] low, float[] high, float sizeLow, float sizeHigh, int lifeLow, int lifeHigh) {
        /**
         * The same array serves as both bounds, so each channel must match one exact value within
         * rounding.
         */
        static Spec of(float r, float g, float b, float a, float sizeLow, float sizeHigh, int lifeLow, int lifeHigh) {
            float[] rgba = {r, g, b, a};
            return new Spec(rgba, rgba, sizeLow, sizeHigh, lifeLow, lifeHigh);
        }
    }

    /**
     * Only toxin_fog has a colour range; every other entry is exact, and the life-line and hammer
     * entries have one fixed size and lifetime.
     */
    private static final Map<String, Spec> SPECS = Map.ofEntries(
            Map.entry("gravity_ring", Spec.of(0.35F, 0.90F, 1.00F, 0.80F, 0.10F, 0.16F, 16, 23)),
            Map.entry("filament", Spec.of(101 / 255F, 219 / 255F, 235 / 255F, 0.92F, 0.05F, 0.08F, 6, 9)),
            Map.entry("rift", Spec.of(0.30F, 0.05F, 0.45F, 0.45F, 0.08F, 0.18F, 14, 21)),
            Map.entry("displacement", Spec.of(0.55F, 0.20F, 0.85F, 0.70F, 0.09F, 0.17F, 10, 15)),
            Map.entry("toxin_fog", new Spec(new float[] {0.10F, 0.72F, 0.08F, 0.58F}, new float[] {0.18F, 0.94F, 0.08F, 0.68F}, 1.58F, 2.30F, 8, 10)),
            Map.entry("core_spark", Spec.of(0.10F, 0.62F, 1.00F, 0.92F, 0.09F, 0.16F, 10, 19)),
            Map.entry("seal_hex", Spec.of(0.20F, 0.95F, 1.00F, 0.92F, 0.09F, 0.16F, 10, 19)),
            Map.entry("ashfall_trace", Spec.of(0.35F, 0.35F, 0.35F, 0.92F, 0.09F, 0.16F, 10, 19)),
            Map.entry("life_rune", Spec.of(0.35F, 1.00F, 0.92F, 0.92F, 0.09F, 0.16F, 10, 19)),
            Map.entry("life_line_blue", Spec.of(0.08F, 0.42F, 1.00F, 0.98F, 0.065F, 0.065F, 2, 2)),
            Map.entry("life_line_red", Spec.of(1.00F, 0.08F, 0.03F, 0.98F, 0.065F, 0.065F, 2, 2)),
            Map.entry("hammer_ashfall_trace", Spec.of(0.10F, 0.85F, 1.00F, 0.92F, 0F, 0F, 1, 1)));

    /** Each particle type draws one camera-facing quad with its sprite, colour, alpha and size, and lives its lifetime. */
    @Test
    void eachParticleDrawsItsQuadForItsLifetime() {
        Minecraft mc = Minecraft.m_91087_();
        Host.client(9800.5, 64, 0.5);
        try {
            SPECS.forEach((name, spec) -> {
                mc.particleEngine.clearParticles();
                SimpleParticleType type = (SimpleParticleType) ForgeRegistries.PARTICLE_TYPES.getValue(new ResourceLocation("arctanias_vault", name));
                // y 65.62 is eye height (64 + 1.62), and z 4.5 is 4 blocks ahead of the player at
                // 0.5, with zero velocity.
                TextureSheetParticle particle = (TextureSheetParticle) mc.particleEngine.m_107347_(type, 9800.5, 65.62, 4.5, 0, 0, 0);
                BufferUploader.clearDrawn();
                mc.renderFrame(0F, 0, 0);
                List<BufferBuilder.Vertex> quad = BufferUploader.drawn().stream().filter(d -> d.buffer().format() == DefaultVertexFormat.PARTICLE)
                        .findFirst().orElseThrow(() -> new AssertionError(name + " drew no quad")).buffer().vertices();
                assertEquals(4, quad.size(), name);
                BufferBuilder.Vertex corner = quad.get(0), opposite = quad.get(2);
                int[] rgba = {corner.red, corner.green, corner.blue, corner.alpha};
                for (int i = 0; i < 4; i++) {
                    // Channels are compared in 0–255 units, with ±1 allowed for rounding.
                    assertTrue(rgba[i] >= (int) (spec.low()[i] * 255F) - 1 && rgba[i] <= (int) (spec.high()[i] * 255F) + 1, name + " channel " + i + ": " + rgba[i]);
                }
                // Corners 0 and 2 are diagonal, and a square of half-size s has a diagonal of
                // 2s√2; e.g. s = 0.1 gives a diagonal of about 0.283.
                double size = Math.sqrt(sq(corner.x - opposite.x) + sq(corner.y - opposite.y) + sq(corner.z - opposite.z)) / (2 * Math.sqrt(2));
                assertTrue(size >= spec.sizeLow() - 1e-4 && size <= spec.sizeHigh() + 1e-4, name + " size " + size);
                // Vertex positions are camera-relative, so the quad's centre lies 4 blocks out
                // along z.
                assertEquals(4.0, (corner.z + opposite.z) / 2, 1e-4, name + " centred 4 blocks ahead");
                assertEquals(particle.getSprite().m_118410_(), corner.u, name);

                int ticks = 0;
                // Capped at 100 ticks; a particle that never dies ends outside the lifetime range
                // and fails.
                while (particle.isAlive() && ticks < 100) {
                    mc.tick();
                    ticks++;
                }
                // The count minus one is what is compared with the lifetime range.
                assertTrue(ticks - 1 >= spec.lifeLow() && ticks - 1 <= spec.lifeHigh(), name + " lived " + (ticks - 1));
                // No particle of any kind may remain once this one is gone.
                assertTrue(mc.particleEngine.particles().isEmpty(), name);
            });
        } finally {
            for (int i = 0; i < 20; i++) mc.tick(); // the hammer trace's hologram sphere runs out
            // Leaving in finally keeps a failed type from leaving the client joined.
            mc.leave();
        }
    }

    private static double sq(double d) {
        return d * d;
    }
}
