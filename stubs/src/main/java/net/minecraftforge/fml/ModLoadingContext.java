// Stand-in for the host class net.minecraftforge.fml.ModLoadingContext: a plain replacement, not the original.
package net.minecraftforge.fml;

public class ModLoadingContext {
}
