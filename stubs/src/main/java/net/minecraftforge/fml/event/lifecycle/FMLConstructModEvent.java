// Stand-in for the host class net.minecraftforge.fml.event.lifecycle.FMLConstructModEvent: a plain replacement, not the original.
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;

/** Posted on each mod bus right after the mods are constructed. */
public class FMLConstructModEvent extends Event {
}
