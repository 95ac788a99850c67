// Stand-in for the host class com.mojang.blaze3d.platform.Window: a plain replacement, not the original.
package com.mojang.blaze3d.platform;

/** The game window; here only its size in GUI-scaled pixels. */
public class Window {
    private final int guiScaledWidth;
    private final int guiScaledHeight;

    public Window(int guiScaledWidth, int guiScaledHeight) {
        this.guiScaledWidth = guiScaledWidth;
        this.guiScaledHeight = guiScaledHeight;
    }

    // getGuiScaledWidth
    public int m_85445_() {
        return guiScaledWidth;
    }

    // getGuiScaledHeight
    public int m_85446_() {
        return guiScaledHeight;
    }
}
