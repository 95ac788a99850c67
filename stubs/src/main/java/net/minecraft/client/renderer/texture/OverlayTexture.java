// Stand-in for the host class net.minecraft.client.renderer.texture.OverlayTexture: a plain replacement, not the original.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
}
