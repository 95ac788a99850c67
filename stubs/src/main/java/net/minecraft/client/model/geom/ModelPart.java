// Stand-in for the host class net.minecraft.client.model.geom.ModelPart: a plain replacement, not the original.
package net.minecraft.client.model.geom;

public class ModelPart {
}
