// Stand-in for the host class net.minecraft.client.gui.GuiGraphics: a plain replacement, not the original.
package net.minecraft.client.gui;

public class GuiGraphics {
}
