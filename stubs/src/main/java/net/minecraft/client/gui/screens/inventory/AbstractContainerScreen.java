// Stand-in for the host class net.minecraft.client.gui.screens.inventory.AbstractContainerScreen: a plain replacement, not the original.
package net.minecraft.client.gui.screens.inventory;

public class AbstractContainerScreen {
}
