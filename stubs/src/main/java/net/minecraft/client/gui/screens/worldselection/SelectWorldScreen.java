// Stand-in for the host class net.minecraft.client.gui.screens.worldselection.SelectWorldScreen: the world list, returning to the screen that opened it.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class SelectWorldScreen extends Screen {
    private final Screen lastScreen;

    public SelectWorldScreen(Screen lastScreen) {
        super(Component.m_237113_("Select World"));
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
