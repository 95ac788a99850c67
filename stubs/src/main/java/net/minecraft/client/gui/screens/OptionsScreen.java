// Stand-in for the host class net.minecraft.client.gui.screens.OptionsScreen: the options menu, returning to the screen that opened it.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Options;
import net.minecraft.network.chat.Component;

public class OptionsScreen extends Screen {
    private final Screen lastScreen;
    private final Options options;

    public OptionsScreen(Screen lastScreen, Options options) {
        super(Component.m_237113_("Options"));
        this.lastScreen = lastScreen;
        this.options = options;
    }

    public Screen getLastScreen() {
        return lastScreen;
    }

    public Options getOptions() {
        return options;
    }

    @Override
    public void onClose() {
        f_96541_.m_91152_(lastScreen);
    }
}
