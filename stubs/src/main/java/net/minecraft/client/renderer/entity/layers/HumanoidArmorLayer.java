// Stand-in for the host class net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer: a plain replacement, not the original.
package net.minecraft.client.renderer.entity.layers;

public class HumanoidArmorLayer {
}
