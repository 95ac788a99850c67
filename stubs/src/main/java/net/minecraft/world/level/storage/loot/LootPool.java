// Stand-in for the host class net.minecraft.world.level.storage.loot.LootPool: a plain replacement, not the original.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.providers.number.UniformGenerator;

/** A named pool of weighted entries, rolled a drawn number of times; each roll gives one entry. */
public class LootPool {
    private final String name;
    private final UniformGenerator rolls;
    private final List<LootItem> entries;

    private LootPool(String name, UniformGenerator rolls, List<LootItem> entries) {
        this.name = name;
        this.rolls = rolls;
        this.entries = List.copyOf(entries);
    }

    // lootPool
    public static Builder m_79043_() {
        return new Builder();
    }

    /** Rolls the pool and hands each rolled stack to the consumer. */
    public void addRandomItems(Consumer<ItemStack> out, LootContext context) {
        // Weights here ignore luck and entry quality, and the pool has no conditions, bonus rolls
        // or pool functions, unlike Minecraft's pool.
        int totalWeight = 0;
        for (LootItem entry : entries) {
            totalWeight += Math.max(0, entry.getWeight());
        }
        if (totalWeight <= 0) {
            return;
        }
        int count = rolls == null ? 1 : rolls.getInt(context);
        for (int roll = 0; roll < count; roll++) {
            int pick = (int) (context.m_230907_().m_188500_() * totalWeight);
            for (LootItem entry : entries) {
                pick -= Math.max(0, entry.getWeight());
                if (pick < 0) {
                    out.accept(entry.createItemStack(context));
                    break;
                }
            }
        }
    }

    public static class Builder {
        private String name;
        private UniformGenerator rolls;
        private final List<LootItem> entries = new ArrayList<>();

        private Builder() {
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        // setRolls
        public Builder m_165133_(UniformGenerator rolls) {
            this.rolls = rolls;
            return this;
        }

        // add
        public Builder m_79076_(LootItem.Builder entry) {
            entries.add(entry.build());
            return this;
        }

        // build
        public LootPool m_79082_() {
            return new LootPool(name, rolls, entries);
        }
    }
}
