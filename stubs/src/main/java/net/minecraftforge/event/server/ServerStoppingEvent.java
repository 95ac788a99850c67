// Stand-in for the host class net.minecraftforge.event.server.ServerStoppingEvent: a plain replacement, not the original.
package net.minecraftforge.event.server;

public class ServerStoppingEvent {
}
