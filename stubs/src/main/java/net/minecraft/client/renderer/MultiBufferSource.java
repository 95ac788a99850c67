// Stand-in for the host class net.minecraft.client.renderer.MultiBufferSource: a plain replacement, not the original.
package net.minecraft.client.renderer;

public class MultiBufferSource {
}
