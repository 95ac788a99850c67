// Stand-in for the host class net.minecraft.client.gui.screens.worldselection.SelectWorldScreen: a plain replacement, not the original.
package net.minecraft.client.gui.screens.worldselection;

public class SelectWorldScreen {
}
