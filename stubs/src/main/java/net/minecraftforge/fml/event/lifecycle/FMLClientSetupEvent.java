// Stand-in for the host class net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent: a plain replacement, not the original.
package net.minecraftforge.fml.event.lifecycle;

public class FMLClientSetupEvent {
}
