// Stand-in for the host class net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext: a plain replacement, not the original.
package net.minecraftforge.fml.javafmlmod;

public class FMLJavaModLoadingContext {
}
