// Stand-in for the host class net.minecraft.client.renderer.item.ItemPropertyFunction: a plain replacement, not the original.
package net.minecraft.client.renderer.item;

public class ItemPropertyFunction {
}
