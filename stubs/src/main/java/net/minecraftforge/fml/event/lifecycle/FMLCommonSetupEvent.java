// Stand-in for the host class net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent: a plain replacement, not the original.
package net.minecraftforge.fml.event.lifecycle;

/** Posted on each mod bus after registration and config loading, on both sides. */
public class FMLCommonSetupEvent extends ParallelDispatchEvent {
}
