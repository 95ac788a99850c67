// Stand-in for the host class net.minecraftforge.event.server.ServerStoppedEvent: a plain replacement, not the original.
package net.minecraftforge.event.server;

public class ServerStoppedEvent {
}
