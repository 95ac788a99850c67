// Stand-in for the host class net.minecraft.world.level.storage.loot.functions.SetItemCountFunction: a plain replacement, not the original.
package net.minecraft.world.level.storage.loot.functions;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.providers.number.UniformGenerator;

/** A loot function that sets the count of the rolled stack to a drawn number. */
public class SetItemCountFunction {
    private final UniformGenerator count;

    private SetItemCountFunction(UniformGenerator count) {
        this.count = count;
    }

    // setCount
    public static SetItemCountFunction m_165412_(UniformGenerator count) {
        return new SetItemCountFunction(count);
    }

    public ItemStack apply(ItemStack stack, LootContext context) {
        stack.m_41764_(count.getInt(context));
        return stack;
    }
}
