// Stand-in for the host class net.minecraft.world.item.crafting.Ingredient: a plain replacement, not the original.
package net.minecraft.world.item.crafting;

import java.util.function.Predicate;

import net.minecraft.world.item.ItemStack;

/** A recipe input: matches any stack whose item is one of the listed stacks' items. */
public class Ingredient implements Predicate<ItemStack> {
    private final ItemStack[] items;

    private Ingredient(ItemStack[] items) {
        this.items = items;
    }

    // of: matches the items of these stacks (empty stacks are left out)
    public static Ingredient m_43927_(ItemStack... stacks) {
        return new Ingredient(java.util.Arrays.stream(stacks).filter(stack -> !stack.m_41619_()).toArray(ItemStack[]::new));
    }

    // getItems
    public ItemStack[] m_43908_() {
        return items;
    }

    // isEmpty
    public boolean m_43947_() {
        return items.length == 0;
    }

    @Override
    public boolean test(ItemStack stack) {
        if (stack == null) {
            return false;
        }
        if (items.length == 0) {
            return stack.m_41619_();
        }
        for (ItemStack item : items) {
            if (item.m_150930_(stack.m_41720_())) {
                return true;
            }
        }
        return false;
    }
}
