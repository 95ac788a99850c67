// Stand-in for the host class net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen: a plain replacement, not the original.
package net.minecraft.client.gui.screens.multiplayer;

public class JoinMultiplayerScreen {
}
