// Stand-in for the host class net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider: a plain replacement, not the original.
package net.minecraft.client.renderer.blockentity;

public class BlockEntityRendererProvider {
}
