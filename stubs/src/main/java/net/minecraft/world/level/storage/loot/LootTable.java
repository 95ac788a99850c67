// Stand-in for the host class net.minecraft.world.level.storage.loot.LootTable: a plain replacement, not the original.
package net.minecraft.world.level.storage.loot;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.loot.LootModifierManager;

/** A loot table: its pools, each rolled in turn when loot is generated. */
public class LootTable {
    private final List<LootPool> pools = new ArrayList<>();

    public LootTable() {
    }

    public void addPool(LootPool pool) {
        pools.add(pool);
    }

    /**
     * Rolls every pool (empty stacks left out), then runs the result through the global loot
     * modifiers, which decide the loot that drops.
     */
    public ObjectArrayList<ItemStack> getRandomItems(LootContext context) {
        ObjectArrayList<ItemStack> out = new ObjectArrayList<>();
        for (LootPool pool : pools) {
            pool.addRandomItems(stack -> {
                if (!stack.m_41619_()) {
                    out.add(stack);
                }
            }, context);
        }
        return LootModifierManager.modifyLoot(out, context);
    }
}
