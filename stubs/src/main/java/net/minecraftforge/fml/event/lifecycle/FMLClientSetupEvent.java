// Stand-in for the host class net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent: a plain replacement, not the original.
package net.minecraftforge.fml.event.lifecycle;

/** Posted on each mod bus after common setup, on the client only. */
public class FMLClientSetupEvent extends ParallelDispatchEvent {
}
