// Stand-in for the host class net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer: a plain replacement, not the original.
package net.minecraft.client.renderer;

public class BlockEntityWithoutLevelRenderer {
}
