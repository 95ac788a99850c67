// Stand-in for the host class net.minecraft.client.renderer.block.model.ItemTransform: a plain replacement, not the original.
package net.minecraft.client.renderer.block.model;

public class ItemTransform {
}
