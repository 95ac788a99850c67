// Stand-in for the host class net.minecraft.core.registries.Registries: a plain replacement, not the original.
package net.minecraft.core.registries;

public class Registries {
}
