// Stand-in for the host class net.minecraft.resources.ResourceLocation: a plain replacement, not the original.
package net.minecraft.resources;

public class ResourceLocation {
}
