// Stand-in for the host class vazkii.patchouli.common.book.BookRegistry: a plain replacement, not the original.
package vazkii.patchouli.common.book;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

/** The loaded books, by id. */
public final class BookRegistry {
    public static final BookRegistry INSTANCE = new BookRegistry();

    public final Map<ResourceLocation, Book> books = new LinkedHashMap<>();

    private BookRegistry() {
    }
}
