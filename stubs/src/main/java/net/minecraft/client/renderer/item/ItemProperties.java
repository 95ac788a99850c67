// Stand-in for the host class net.minecraft.client.renderer.item.ItemProperties: a plain replacement, not the original.
package net.minecraft.client.renderer.item;

public class ItemProperties {
}
