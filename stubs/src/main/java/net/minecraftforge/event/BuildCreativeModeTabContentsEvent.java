// Stand-in for the host class net.minecraftforge.event.BuildCreativeModeTabContentsEvent: a plain replacement, not the original.
package net.minecraftforge.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.eventbus.api.Event;

/** Posted once per creative tab while its contents are built; listeners add items to it. */
public class BuildCreativeModeTabContentsEvent extends Event {
    private final ResourceKey<CreativeModeTab> tabKey;
    private final List<ItemStack> entries = new ArrayList<>();

    public BuildCreativeModeTabContentsEvent(ResourceKey<CreativeModeTab> tabKey) {
        this.tabKey = tabKey;
    }

    public ResourceKey<CreativeModeTab> getTabKey() {
        return tabKey;
    }

    public void accept(ItemLike item) {
        entries.add(new ItemStack(item));
    }

    /** Adds what the supplier gives (a registry object or any supplier of an item). */
    public void accept(Supplier<?> item) {
        Object value = item.get();
        if (!(value instanceof ItemLike itemLike)) {
            throw new IllegalArgumentException("Not an item: " + value);
        }
        accept(itemLike);
    }

    /** The stacks added so far, in order (read by the loader). */
    public List<ItemStack> getEntries() {
        return Collections.unmodifiableList(entries);
    }
}
