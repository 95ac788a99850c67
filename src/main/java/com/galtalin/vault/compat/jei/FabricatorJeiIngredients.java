/*
 * Prepares fabricator ingredients for JEI slots. An ingredient whose options match an earlier one
 * is folded into that earlier entry instead of getting its own slot. Each option's count is then
 * multiplied by how many times the entry occurred. Entries keep the order in which they first
 * appear.
 */
package com.galtalin.vault.compat.jei;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

public final class FabricatorJeiIngredients {
    private FabricatorJeiIngredients() {}

    /** Merges identical ingredient options into one slot each, multiplying the stack counts by how often they occur. */
    public static List<List<ItemStack>> groups(List<Ingredient> ingredients) {
        List<ItemStack[]> choices = new ArrayList<>();
        List<Integer> required = new ArrayList<>();
        for (var ingredient : ingredients) {
            var items = ingredient.m_43908_();
            int found = -1;
            for (int i = 0; i < choices.size(); i++) if (sameOptions(items, choices.get(i))) { found = i; break; }
            // Counts occurrences with addExact, so an overflow throws ArithmeticException instead
            // of wrapping. For example, three ingredients that each offer one iron give one entry
            // with count 3.
            if (found < 0) { choices.add(items); required.add(1); } else required.set(found, Math.addExact(required.get(found), 1));
        }
        List<List<ItemStack>> out = new ArrayList<>();
        for (int i = 0; i < choices.size(); i++) {
            List<ItemStack> row = new ArrayList<>();
            for (var stack : choices.get(i)) {
                var copy = stack.m_41777_();
                // A count below 1 is treated as 1 before multiplying. For example, a stack of 2
                // that occurs 3 times shows as 6. Each copy leaves the ingredient's own stacks
                // unchanged.
                copy.m_41764_(Math.multiplyExact(Math.max(1, stack.m_41613_()), required.get(i)));
                row.add(copy);
            }
            out.add(List.copyOf(row));
        }
        return List.copyOf(out);
    }

    /** True if both arrays hold the same stacks (item, tags and count) in any order. */
    private static boolean sameOptions(ItemStack[] a, ItemStack[] b) {
        if (a.length != b.length) return false;
        // Each stack in b can match only once, so duplicate stacks in a must be matched by an
        // equal number in b. Because a match needs the same count and the same item with the same
        // tags, taking the first unused match is enough. Two empty arrays count as equal.
        boolean[] used = new boolean[b.length];
        for (var item : a) {
            boolean match = false;
            for (int i = 0; i < b.length; i++) if (!used[i] && item.m_41613_() == b[i].m_41613_() && ItemStack.m_41728_(item, b[i])) {
                used[i] = true; match = true; break;
            }
            if (!match) return false;
        }
        return true;
    }
}
