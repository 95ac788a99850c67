// Stand-in for the host class net.minecraft.core.registries.BuiltInRegistries: a plain replacement, not the original.
package net.minecraft.core.registries;

public class BuiltInRegistries {
}
