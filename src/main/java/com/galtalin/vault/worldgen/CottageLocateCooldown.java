/*
 * Saved world data that rate-limits cottage searches per player, mapping a numeric player key to
 * the millisecond time when that player may search again. claim starts a ten-minute cooldown and
 * cooling checks it. Both drop expired entries and mark the data dirty, so the map is written back
 * through the save method and read again by load.
 */
package com.galtalin.vault.worldgen;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public final class CottageLocateCooldown extends SavedData {
    public static final String DATA_NAME = "arctanias_vault_cottage_locate";
    public static final long DURATION_MILLIS = 10L * 60L * 1_000L;

    private final Map<Long, Long> deadlines = new HashMap<>();

    public static CottageLocateCooldown load(CompoundTag tag) {
        CottageLocateCooldown data = new CottageLocateCooldown();
        CompoundTag deadlines = tag.m_128469_("Deadlines");
        for (String key : deadlines.m_128431_()) {
            try {
                data.deadlines.put(Long.parseLong(key), deadlines.m_128454_(key));
            } catch (NumberFormatException ignored) {
                // Skip entries whose key is not a number.
            }
        }
        return data;
    }

    /**
     * Returns true while now is before the deadline; once now reaches it, the entry is removed and
     * the data marked dirty. Example: a deadline of 601000 gives true at 600999 and false at
     * 601000.
     */
    public boolean cooling(long player, long now) {
        Long deadline = deadlines.get(player);
        if (deadline == null) {
            return false;
        }
        if (now < deadline) {
            return true;
        }
        deadlines.remove(player);
        m_77762_();
        return false;
    }

    public boolean claim(long player, long now) {
        if (cooling(player, now)) {
            return false;
        }
        // Expired deadlines of every player are pruned before the new one is stored, so stale
        // entries do not pile up in the saved map.
        deadlines.entrySet().removeIf(entry -> entry.getValue() <= now);
        // Example: a claim at now=1000 stores 601000, ten minutes later.
        deadlines.put(player, now + DURATION_MILLIS);
        m_77762_();
        return true;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        CompoundTag deadlines = new CompoundTag();
        // Player keys are written as decimal strings because tag keys are strings; load parses
        // them back and skips any that are not numbers.
        this.deadlines.forEach((key, value) -> deadlines.m_128356_(Long.toString(key), value));
        tag.m_128365_("Deadlines", deadlines);
        return tag;
    }
}
