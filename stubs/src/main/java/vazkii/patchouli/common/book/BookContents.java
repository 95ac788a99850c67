// Stand-in for the host class vazkii.patchouli.common.book.BookContents: a plain replacement, not the original.
package vazkii.patchouli.common.book;

import com.mojang.datafixers.util.Pair;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import vazkii.patchouli.client.book.BookEntry;
import vazkii.patchouli.common.util.ItemStackUtil;

/** A book's entries and which entry (and spread) each item is explained on. */
public class BookContents {
    private final Map<ResourceLocation, BookEntry> entries = new LinkedHashMap<>();
    private final Map<ItemStackUtil.StackWrapper, Pair<BookEntry, Integer>> recipeMappings = new LinkedHashMap<>();

    public void addEntry(BookEntry entry) {
        entries.put(entry.getId(), entry);
    }

    /** Maps an item to the entry and the spread (page pair) that shows it. */
    public void addRecipeMapping(ItemStack stack, BookEntry entry, int spread) {
        recipeMappings.put(ItemStackUtil.wrapStack(stack), Pair.of(entry, spread));
    }

    /** The entry and spread showing this stack's item, or null. */
    public Pair<BookEntry, Integer> getEntryForStack(ItemStack stack) {
        return recipeMappings.get(ItemStackUtil.wrapStack(stack));
    }
}
