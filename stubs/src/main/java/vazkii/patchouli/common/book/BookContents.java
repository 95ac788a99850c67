// Stand-in for the host class vazkii.patchouli.common.book.BookContents: a plain replacement, not the original.
package vazkii.patchouli.common.book;

import com.mojang.datafixers.util.Pair;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.item.ItemStack;
import vazkii.patchouli.client.book.BookEntry;
import vazkii.patchouli.common.util.ItemStackUtil;

/** Which entry of a book (and which spread of it) explains each item. */
public class BookContents {
    private final Map<ItemStackUtil.StackWrapper, Pair<BookEntry, Integer>> recipeMappings = new LinkedHashMap<>();

    /** Maps an item to the entry and the spread (page pair) that shows it. */
    public void addRecipeMapping(ItemStack stack, BookEntry entry, int spread) {
        recipeMappings.put(ItemStackUtil.wrapStack(stack), Pair.of(entry, spread));
    }

    /** The entry and spread showing this stack's item, or null. */
    public Pair<BookEntry, Integer> getEntryForStack(ItemStack stack) {
        return recipeMappings.get(ItemStackUtil.wrapStack(stack));
    }
}
