/*
 * Keeps a per-tool tally of mined drops as long counts in a compound tag on the tool stack, keyed
 * by each item's registry id string. addMinedDrop adds to a tally, withdrawToPlayer moves part of
 * a tally into a player's inventory and lowers or deletes the key, and getEntries and totalCount
 * read the tallies back without changing them. The write paths go through getVault, which creates
 * the sub-tag on first use. getEntries returns an empty list when the tag is absent and never
 * creates it.
 */
package com.galtalin.vault.storage;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

public final class DropPickStorage {
    private static final String VAULT_TAG = "DropPickVault";

    private DropPickStorage() {
    }

    /**
     * Snapshot of one tally, built only by getEntries with a positive count and a registered,
     * non-air item.
     */
    public record Entry(ResourceLocation id, Item item, long count) {
    }

    public static boolean addMinedDrop(ItemStack tool, ItemStack minedDrop) {
        // Stacks that fail these checks are refused, and the caller gets false so it can handle
        // the drop itself.
        if (tool.m_41619_() || minedDrop.m_41619_() || minedDrop.m_41782_()) {
            return false;
        }

        ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(minedDrop.m_41720_());
        if (itemId == null) {
            return false;
        }

        CompoundTag vault = getVault(tool);
        String key = itemId.toString();
        long oldCount = vault.m_128454_(key);
        long add = minedDrop.m_41613_();
        // Saturates instead of wrapping: with oldCount = Long.MAX_VALUE - 3 and add = 5, the test
        // holds and the tally stays at Long.MAX_VALUE.
        long next = oldCount > Long.MAX_VALUE - add ? Long.MAX_VALUE : oldCount + add;
        vault.m_128356_(key, next);
        return true;
    }

    public static long withdrawToPlayer(ItemStack tool, ResourceLocation itemId, Player player, long maxAmount) {
        if (tool.m_41619_() || maxAmount <= 0) {
            return 0L;
        }

        Item item = ForgeRegistries.ITEMS.getValue(itemId);
        if (item == null || item == Items.f_41852_) {
            return 0L;
        }

        CompoundTag vault = getVault(tool);
        String key = itemId.toString();
        long stored = vault.m_128454_(key);
        if (stored <= 0L) {
            return 0L;
        }

        // Example: stored 150, maxAmount 100, stack size 64 gives two passes, of 64 and then 36.
        long remainingToWithdraw = Math.min(stored, maxAmount);
        long withdrawn = 0L;
        // The clamp keeps each pass at one or more items, so the loop always advances.
        int maxStackSize = Math.max(1, new ItemStack(item).m_41741_());

        while (remainingToWithdraw > 0L) {
            int amount = (int) Math.min(maxStackSize, remainingToWithdraw);
            ItemStack out = new ItemStack(item, amount);
            int before = out.m_41613_();
            boolean acceptedAny = player.m_150109_().m_36054_(out);
            int leftover = out.m_41613_();
            int accepted = before - leftover;

            // Stops when the inventory took nothing, so a full inventory cannot loop forever.
            if (!acceptedAny && accepted <= 0) {
                break;
            }

            withdrawn += accepted;
            remainingToWithdraw -= accepted;

            // A partial take means the inventory is full. Continuing would only retry the same
            // rejection. Example: 20 of 36 accepted gives withdrawn 84, and 66 stays stored.
            if (leftover > 0) {
                break;
            }
        }

        long newCount = stored - withdrawn;
        if (newCount > 0L) {
            vault.m_128356_(key, newCount);
        } else {
            // The key is removed at zero, so empty tallies do not linger in the tag.
            vault.m_128473_(key);
        }

        return withdrawn;
    }

    public static List<Entry> getEntries(ItemStack tool) {
        List<Entry> entries = new ArrayList<>();
        if (tool.m_41619_() || !tool.m_41782_()) {
            return entries;
        }

        CompoundTag tag = tool.m_41783_();
        // 10 is the NBT compound tag type
        if (tag == null || !tag.m_128425_(VAULT_TAG, 10)) {
            return entries;
        }

        CompoundTag vault = tag.m_128469_(VAULT_TAG);
        for (String key : vault.m_128431_()) {
            long count = vault.m_128454_(key);
            if (count <= 0L) {
                continue;
            }

            // Keys that do not parse or no longer map to a registered item are skipped, not
            // removed.
            ResourceLocation id = ResourceLocation.m_135820_(key);
            if (id == null) {
                continue;
            }

            Item item = ForgeRegistries.ITEMS.getValue(id);
            if (item == null || item == Items.f_41852_) {
                continue;
            }

            entries.add(new Entry(id, item, count));
        }

        // Largest count first, and ties are ordered by id string: a=5, b=5, c=9 sorts as c, a, b.
        entries.sort(Comparator.comparingLong(Entry::count).reversed().thenComparing(entry -> entry.id().toString()));
        return entries;
    }

    public static long totalCount(ItemStack tool) {
        long total = 0L;
        for (Entry entry : getEntries(tool)) {
            long count = entry.count();
            // Same saturation as addMinedDrop, since many near-maximum tallies could overflow the
            // sum.
            total = total > Long.MAX_VALUE - count ? Long.MAX_VALUE : total + count;
        }
        return total;
    }

    /**
     * Creates and attaches an empty vault sub-tag when missing, so writes to the returned tag
     * persist on the tool.
     */
    private static CompoundTag getVault(ItemStack tool) {
        CompoundTag root = tool.m_41784_();
        if (!root.m_128425_(VAULT_TAG, 10)) {
            root.m_128365_(VAULT_TAG, new CompoundTag());
        }
        return root.m_128469_(VAULT_TAG);
    }
}
