// Stand-in for the host class net.minecraft.client.renderer.entity.ArmorStandRenderer: a plain replacement, not the original.
package net.minecraft.client.renderer.entity;

public class ArmorStandRenderer {
}
