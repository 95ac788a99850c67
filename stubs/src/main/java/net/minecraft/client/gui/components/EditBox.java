// Stand-in for the host class net.minecraft.client.gui.components.EditBox: a plain replacement, not the original.
package net.minecraft.client.gui.components;

public class EditBox {
}
