// Stand-in for the host class net.minecraftforge.event.CommandEvent: a plain replacement, not the original.
package net.minecraftforge.event;

public class CommandEvent {
}
