// Stand-in for the host class net.minecraft.world.level.storage.loot.entries.LootItem: a plain replacement, not the original.
package net.minecraft.world.level.storage.loot.entries;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.functions.SetItemCountFunction;

/** A pool entry that gives one item, with a weight and the functions applied to the stack. */
public class LootItem {
    private final ItemLike item;
    private final int weight;
    private final List<SetItemCountFunction> functions;

    private LootItem(ItemLike item, int weight, List<SetItemCountFunction> functions) {
        this.item = item;
        this.weight = weight;
        this.functions = List.copyOf(functions);
    }

    // lootTableItem
    public static Builder m_79579_(ItemLike item) {
        return new Builder(item);
    }

    public int getWeight() {
        return weight;
    }

    /** The stack this entry gives, with its functions applied. */
    public ItemStack createItemStack(LootContext context) {
        ItemStack stack = new ItemStack(item);
        for (SetItemCountFunction function : functions) {
            stack = function.apply(stack, context);
        }
        return stack;
    }

    public static class Builder {
        private final ItemLike item;
        private int weight = 1;
        private final List<SetItemCountFunction> functions = new ArrayList<>();

        private Builder(ItemLike item) {
            this.item = item;
        }

        // setWeight
        public Builder m_79707_(int weight) {
            this.weight = weight;
            return this;
        }

        // apply
        public Builder m_79078_(SetItemCountFunction function) {
            functions.add(function);
            return this;
        }

        public LootItem build() {
            return new LootItem(item, weight, functions);
        }
    }
}
