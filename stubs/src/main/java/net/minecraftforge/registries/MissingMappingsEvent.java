// Stand-in for the host class net.minecraftforge.registries.MissingMappingsEvent: a plain replacement, not the original.
package net.minecraftforge.registries;

public class MissingMappingsEvent {
}
