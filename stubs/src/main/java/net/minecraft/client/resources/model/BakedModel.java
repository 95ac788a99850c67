// Stand-in for the host class net.minecraft.client.resources.model.BakedModel: a plain replacement, not the original.
package net.minecraft.client.resources.model;

public class BakedModel {
}
