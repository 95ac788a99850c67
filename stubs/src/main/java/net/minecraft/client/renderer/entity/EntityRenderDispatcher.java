// Stand-in for the host class net.minecraft.client.renderer.entity.EntityRenderDispatcher: a plain replacement, not the original.
package net.minecraft.client.renderer.entity;

public class EntityRenderDispatcher {
}
