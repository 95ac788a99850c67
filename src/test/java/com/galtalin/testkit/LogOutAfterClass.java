package com.galtalin.testkit;

import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.ServerLifecycleHooks;
import org.junit.jupiter.api.extension.AfterAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * After each test class, the players it logged in log out (registered for every class through
 * META-INF/services and junit-platform.properties). The server is shared by the whole run, and every
 * player still on it is ticked by every later test, so left-over players only slow the run down.
 */
public final class LogOutAfterClass implements AfterAllCallback {
    @Override
    public void afterAll(ExtensionContext context) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null || !server.isRunning()) return;
        for (ServerPlayer player : List.copyOf(server.m_6846_().m_11314_())) {
            server.m_6846_().remove(player);
        }
    }
}
