// Stand-in for the host class vazkii.patchouli.common.book.Book: a plain replacement, not the original.
package vazkii.patchouli.common.book;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** A Patchouli book: its id, the item that stands for it and its contents. */
public class Book {
    private final ResourceLocation id;
    private final ItemStack bookItem;
    private final BookContents contents = new BookContents();

    public Book(ResourceLocation id, ItemStack bookItem) {
        this.id = id;
        this.bookItem = bookItem;
    }

    public ResourceLocation getId() {
        return id;
    }

    public ItemStack getBookItem() {
        return bookItem;
    }

    public BookContents getContents() {
        return contents;
    }
}
