// Stand-in for the host class net.minecraft.core.RegistryAccess: a plain replacement, not the original.
package net.minecraft.core;

public class RegistryAccess {
}
