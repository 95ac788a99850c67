// Stand-in for the host class vazkii.patchouli.client.book.ClientBookRegistry: a plain replacement, not the original.
package vazkii.patchouli.client.book;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import vazkii.patchouli.client.book.gui.GuiBook;
import vazkii.patchouli.common.book.BookRegistry;

/** Client side of the books: opens a book's screen, and keeps each opening to be read back. */
public final class ClientBookRegistry {
    public static final ClientBookRegistry INSTANCE = new ClientBookRegistry();

    private final List<GuiBook> opened = new ArrayList<>();

    private ClientBookRegistry() {
    }

    /** Opens the book at the entry (null for its landing page) and page, as the client's screen; nothing for a book not loaded. */
    public void displayBookGui(ResourceLocation book, ResourceLocation entry, int page) {
        if (!BookRegistry.INSTANCE.books.containsKey(book)) return;
        GuiBook gui = new GuiBook(book, entry, page);
        opened.add(gui);
        Minecraft.m_91087_().m_91152_(gui);
    }

    /** Every book screen opened so far, oldest first. */
    public List<GuiBook> getOpened() {
        return Collections.unmodifiableList(opened);
    }
}
