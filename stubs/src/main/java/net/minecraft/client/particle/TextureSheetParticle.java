// Stand-in for the host class net.minecraft.client.particle.TextureSheetParticle: a plain replacement, not the original.
package net.minecraft.client.particle;

public class TextureSheetParticle {
}
