// Stand-in for the host class net.minecraft.client.gui.screens.OptionsScreen: a plain replacement, not the original.
package net.minecraft.client.gui.screens;

public class OptionsScreen {
}
