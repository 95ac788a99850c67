// Stand-in for the host class net.minecraftforge.fml.config.ModConfig: a plain replacement, not the original.
package net.minecraftforge.fml.config;

public class ModConfig {
}
