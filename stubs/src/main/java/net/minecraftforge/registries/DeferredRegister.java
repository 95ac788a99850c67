// Stand-in for the host class net.minecraftforge.registries.DeferredRegister: a plain replacement, not the original.
package net.minecraftforge.registries;

public class DeferredRegister {
}
