// Stand-in for the host class net.minecraft.client.resources.model.ModelManager: a plain replacement, not the original.
package net.minecraft.client.resources.model;

public class ModelManager {
}
