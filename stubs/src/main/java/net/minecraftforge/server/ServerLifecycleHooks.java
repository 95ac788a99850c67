// Stand-in for the host class net.minecraftforge.server.ServerLifecycleHooks: a plain replacement, not the original.
package net.minecraftforge.server;

public class ServerLifecycleHooks {
}
