/*
 * Shrinks a vault record to a random total of 800 to 1,200 item units. Each surviving entry keeps
 * at least one unit and a share close to its old count. Entries beyond the target are dropped at
 * random and the rest reset to one. The remaining units are then handed out by proportion, and
 * what is left goes round-robin in shuffled order.
 */
package com.galtalin.vault.asymptotic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

final class AsymptoticVaultLootLimiter
{
    private static final int MIN_ITEMS = 800;
    private static final int MAX_ITEMS = 1_200;

    private AsymptoticVaultLootLimiter()
    {
    }

    static void normalize(AsymptoticVaultStorage.VaultRecord record, Random random)
    {
        if (record == null || random == null)
        {
            return;
        }

        List<AsymptoticVaultStorage.Entry> entries = record.entries;
        entries.removeIf(entry -> entry == null || entry.count <= 0L);

        // The target is drawn before the emptiness check, so an empty record still consumes one
        // random value.
        int targetItems = MIN_ITEMS + random.nextInt(MAX_ITEMS - MIN_ITEMS + 1);
        if (entries.isEmpty())
        {
            return;
        }

        // Every entry needs at least one unit, so when there are more entries than target units, a
        // random subset is dropped.
        if (entries.size() > targetItems)
        {
            Collections.shuffle(entries, random);
            while (entries.size() > targetItems)
            {
                entries.remove(entries.size() - 1);
            }
        }

        List<Long> perTypeMax = new ArrayList<>(entries.size());
        long extraCapacity = 0L;
        for (AsymptoticVaultStorage.Entry entry : entries)
        {
            long max = Math.max(1L, entry.count);
            perTypeMax.add(max);
            extraCapacity += Math.max(0L, max - 1L);
            entry.count = 1L;
        }

        long remainingItems = targetItems - entries.size();
        if (remainingItems <= 0L)
        {
            return;
        }

        long assigned = 0L;
        if (extraCapacity > 0L)
        {
            for (int i = 0; i < entries.size(); i++)
            {
                long available = perTypeMax.get(i) - 1L;
                // Example with a target of 900 and counts 400 and 600: capacity is 998 and 898
                // units remain. The floored shares add 359 and 538, leaving 1 for the round-robin,
                // for totals of 360 and 539.
                long add = remainingItems * available / extraCapacity;
                if (add > available)
                {
                    add = available;
                }
                entries.get(i).count += add;
                assigned += add;
            }
        }

        long leftover = remainingItems - assigned;
        List<Integer> indexes = new ArrayList<>(entries.size());
        for (int i = 0; i < entries.size(); i++)
        {
            indexes.add(i);
        }
        Collections.shuffle(indexes, random);

        while (leftover > 0L)
        {
            boolean changed = false;
            for (int index : indexes)
            {
                long max = perTypeMax.get(index);
                AsymptoticVaultStorage.Entry entry = entries.get(index);
                if (entry.count < max)
                {
                    entry.count++;
                    leftover--;
                    changed = true;
                    if (leftover == 0L)
                    {
                        break;
                    }
                }
            }
            // When every entry is at its old count, a random entry takes the unit anyway, so the
            // total still reaches the target and a count can exceed its old value.
            if (!changed)
            {
                entries.get(random.nextInt(entries.size())).count++;
                leftover--;
            }
        }
    }
}
