// Stand-in for the host class vazkii.patchouli.client.book.gui.GuiBook: a plain replacement, not the original.
package vazkii.patchouli.client.book.gui;

public class GuiBook {
}
