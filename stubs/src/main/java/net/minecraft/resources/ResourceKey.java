// Stand-in for the host class net.minecraft.resources.ResourceKey: a plain replacement, not the original.
package net.minecraft.resources;

public class ResourceKey {
}
