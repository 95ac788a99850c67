// Stand-in for the host class vazkii.patchouli.client.book.gui.GuiBook: a plain replacement, not the original.
package vazkii.patchouli.client.book.gui;

import net.minecraft.network.chat.Component;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.ResourceLocation;

/** The screen of an open book, at an entry (null for the landing page) and a page. */
public class GuiBook extends Screen {
    private final ResourceLocation book;
    private final ResourceLocation entry;
    private final int page;

    public GuiBook(ResourceLocation book, ResourceLocation entry, int page) {
        super(Component.m_237113_(book.toString()));
        this.book = book;
        this.entry = entry;
        this.page = page;
    }

    public ResourceLocation getBook() {
        return book;
    }

    public ResourceLocation getEntry() {
        return entry;
    }

    public int getPage() {
        return page;
    }
}
