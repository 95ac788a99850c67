// Stand-in for the host class net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen: the server list, returning to the screen that opened it.
package net.minecraft.client.gui.screens.multiplayer;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class JoinMultiplayerScreen extends Screen {
    private final Screen lastScreen;

    public JoinMultiplayerScreen(Screen lastScreen) {
        super(Component.m_237113_("Play Multiplayer"));
        this.lastScreen = lastScreen;
    }

    public Screen getLastScreen() {
        return lastScreen;
    }

    @Override
    public void onClose() {
        f_96541_.m_91152_(lastScreen);
    }
}
