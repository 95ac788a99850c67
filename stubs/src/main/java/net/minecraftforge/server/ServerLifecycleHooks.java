// Stand-in for the host class net.minecraftforge.server.ServerLifecycleHooks: a plain replacement, not the original.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;

/** Knows the running server. The server calls the handle* hooks as it starts and stops. */
public class ServerLifecycleHooks {
    private static volatile MinecraftServer currentServer;

    /** The running (integrated) server, or null when none runs. */
    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    /**
     * Host side: the server is about to start. It becomes the current server, and its commands are
     * built: RegisterCommandsEvent is posted on the FORGE bus with the server's dispatcher.
     */
    public static void handleServerAboutToStart(MinecraftServer server) {
        currentServer = server;
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
    }

    /** Host side: the server has stopped. */
    public static void handleServerStopped(MinecraftServer server) {
        if (currentServer == server) {
            currentServer = null;
        }
    }
}
