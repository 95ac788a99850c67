// Stand-in for the host class net.minecraft.client.renderer.entity.ItemRenderer: a plain replacement, not the original.
package net.minecraft.client.renderer.entity;

public class ItemRenderer {
}
