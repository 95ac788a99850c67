// Stand-in for the host class net.minecraft.server.MinecraftServer: a plain replacement, not the original.
package net.minecraft.server;

public class MinecraftServer {
}
