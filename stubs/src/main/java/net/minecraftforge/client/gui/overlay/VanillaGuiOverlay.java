// Stand-in for the host class net.minecraftforge.client.gui.overlay.VanillaGuiOverlay: a plain replacement, not the original.
package net.minecraftforge.client.gui.overlay;

public class VanillaGuiOverlay {
}
