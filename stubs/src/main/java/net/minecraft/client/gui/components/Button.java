// Stand-in for the host class net.minecraft.client.gui.components.Button: a plain replacement, not the original.
package net.minecraft.client.gui.components;

public class Button {
}
