// Stand-in for the host class vazkii.patchouli.client.book.BookEntry: a plain replacement, not the original.
package vazkii.patchouli.client.book;

import net.minecraft.resources.ResourceLocation;

/** One entry of a book, by id; a locked entry is hidden until its advancement is done. */
public class BookEntry {
    private final ResourceLocation id;
    private boolean locked;

    public BookEntry(ResourceLocation id) {
        this.id = id;
    }

    public ResourceLocation getId() {
        return id;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
