/*
 * Shrinks a minor vault record to at most TARGET entries with a position-seeded, category-weighted
 * pick, and clamps each entry's count. balance checks the block at pos, sorts entries into groups
 * using id and isGearOrUtility, and shuffles each group. It fills quotas with take, tops up with
 * fill, then applies capCounts. Records of TARGET or fewer entries only get their counts clamped,
 * and all changes are made in place on record.entries.
 */
package com.galtalin.vault.asymptotic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public final class MinorRuinGeneratedLootBalancer {
    /**
     * Maximum entries kept, and the size above which selection runs.
     */
    private static final int TARGET = 50;
    /**
     * Full registry ids; membership puts an entry in the high group and caps its count at 2 unless
     * a more specific cap overrides it.
     */
    private static final Set<String> HIGH_VALUE = new HashSet<>();

    static {
        Collections.addAll(HIGH_VALUE,
                "minecraft:netherite_ingot",
                "minecraft:enchanted_golden_apple",
                "minecraft:totem_of_undying",
                "minecraft:beacon",
                "minecraft:elytra",
                "minecraft:nether_star",
                "minecraft:conduit",
                "minecraft:trident",
                "minecraft:diamond_block",
                "minecraft:netherite_scrap",
                "minecraft:ancient_debris",
                "minecraft:diamond",
                "minecraft:emerald_block",
                "minecraft:gold_block");
    }

    private MinorRuinGeneratedLootBalancer() {
    }

    public static void balance(ServerLevel level, BlockPos pos, AsymptoticVaultStorage.VaultRecord record, AsymptoticVaultStorage storage) {
        if (level == null || pos == null || record == null || record.entries == null) {
            return;
        }

        BlockState state = level.m_8055_(pos);
        Block block = state.m_60734_();
        ResourceLocation blockId = ForgeRegistries.BLOCKS.getKey(block);
        // Only the minor vault block is handled; any other block at pos leaves the record
        // untouched.
        if (blockId == null || !"arctanias_vault:minor_ashen_age_vault".equals(blockId.toString())) {
            return;
        }

        List<AsymptoticVaultStorage.Entry> entries = new ArrayList<>(record.entries);
        if (entries.size() <= TARGET) {
            capCounts(entries);
            return;
        }

        // Position-derived seed keeps the selection stable for a given vault.
        long seed = 0x6a09e667f3bcc909L
                ^ (long) pos.m_123341_() * 341873128712L
                ^ (long) pos.m_123342_() * 132897987541L
                ^ (long) pos.m_123343_() * 42317861L;
        // One generator feeds all six shuffles in a fixed sequence, so each permutation depends on
        // the ones before it; reordering the shuffle calls changes which entries survive.
        Random random = new Random(seed);

        List<AsymptoticVaultStorage.Entry> arctanias = new ArrayList<>();
        List<AsymptoticVaultStorage.Entry> high = new ArrayList<>();
        List<AsymptoticVaultStorage.Entry> combat = new ArrayList<>();
        List<AsymptoticVaultStorage.Entry> gear = new ArrayList<>();
        List<AsymptoticVaultStorage.Entry> other = new ArrayList<>();

        for (AsymptoticVaultStorage.Entry entry : entries) {
            String id = id(entry);
            // Checked in order: namespace first, then HIGH_VALUE, and every id outside
            // "minecraft:" lands in combat, including the empty id returned for a missing tag.
            if (id.startsWith("arctanias_vault:")) {
                arctanias.add(entry);
            } else if (HIGH_VALUE.contains(id)) {
                high.add(entry);
            } else if (!id.startsWith("minecraft:")) {
                combat.add(entry);
            } else if (isGearOrUtility(id)) {
                gear.add(entry);
            } else {
                other.add(entry);
            }
        }

        Collections.shuffle(arctanias, random);
        Collections.shuffle(high, random);
        Collections.shuffle(combat, random);
        Collections.shuffle(gear, random);
        Collections.shuffle(other, random);
        Collections.shuffle(entries, random);

        List<AsymptoticVaultStorage.Entry> balanced = new ArrayList<>(TARGET);
        // Quotas total 41; for example 2 arctanias, 10 high, 30 combat and 5 gear give
        // 2+4+20+5=31, and then 19 come from other.
        take(balanced, arctanias, 3);
        take(balanced, high, 4);
        take(balanced, combat, 20);
        take(balanced, gear, 14);
        fill(balanced, other);
        // The whole shuffled list tops up any shortfall left when other runs out.
        fill(balanced, entries);

        if (balanced.size() > TARGET) {
            balanced = new ArrayList<>(balanced.subList(0, TARGET));
        }
        capCounts(balanced);

        record.entries.clear();
        record.entries.addAll(balanced);
    }

    /**
     * Adds up to limit entries that target does not already contain, stopping early once target
     * reaches TARGET.
     */
    private static void take(List<AsymptoticVaultStorage.Entry> target, List<AsymptoticVaultStorage.Entry> source, int limit) {
        int added = 0;
        for (AsymptoticVaultStorage.Entry entry : source) {
            if (target.size() >= TARGET || added >= limit) {
                return;
            }
            if (!target.contains(entry)) {
                target.add(entry);
                added++;
            }
        }
    }

    private static void fill(List<AsymptoticVaultStorage.Entry> target, List<AsymptoticVaultStorage.Entry> source) {
        for (AsymptoticVaultStorage.Entry entry : source) {
            if (target.size() >= TARGET) {
                return;
            }
            if (!target.contains(entry)) {
                target.add(entry);
            }
        }
    }

    /**
     * Caps start at 64, drop to 2 for HIGH_VALUE, then the chain overrides: diamond 40 becomes 6,
     * gold_block 9 becomes 1, iron_sword 3 becomes 1, and stone 100 becomes 64.
     */
    private static void capCounts(List<AsymptoticVaultStorage.Entry> entries) {
        for (AsymptoticVaultStorage.Entry entry : entries) {
            String id = id(entry);
            long cap = 64L;
            if (HIGH_VALUE.contains(id)) {
                cap = 2L;
            }
            if (id.equals("minecraft:diamond")) {
                cap = 6L;
            } else if (id.equals("minecraft:emerald")) {
                cap = 10L;
            } else if (id.equals("minecraft:netherite_ingot")) {
                cap = 1L;
            } else if (id.equals("minecraft:netherite_scrap")) {
                cap = 2L;
            } else if (id.equals("minecraft:ancient_debris")) {
                cap = 3L;
            } else if (id.endsWith("_block") && HIGH_VALUE.contains(id)) {
                cap = 1L;
            } else if (isGearOrUtility(id)) {
                cap = 1L;
            }

            if (entry.count > cap) {
                entry.count = cap;
            }
            // Counts of zero or below are raised to 1, so no kept entry ends empty.
            if (entry.count < 1L) {
                entry.count = 1L;
            }
        }
    }

    private static String id(AsymptoticVaultStorage.Entry entry) {
        // Reads the "id" string from the stored stack tag; a null entry or tag yields "".
        return entry == null || entry.stackTag == null ? "" : entry.stackTag.m_128461_("id");
    }

    /**
     * Suffix checks match any namespace, and "_axe" also matches "_pickaxe"; capCounts applies
     * this test to modded ids too, capping a modded sword at 1.
     */
    private static boolean isGearOrUtility(String id) {
        return id.equals("minecraft:enchanted_book")
                || id.equals("minecraft:potion")
                || id.equals("minecraft:splash_potion")
                || id.equals("minecraft:lingering_potion")
                || id.equals("minecraft:bow")
                || id.equals("minecraft:crossbow")
                || id.equals("minecraft:shield")
                || id.endsWith("_sword")
                || id.endsWith("_pickaxe")
                || id.endsWith("_axe")
                || id.endsWith("_shovel")
                || id.endsWith("_hoe")
                || id.endsWith("_helmet")
                || id.endsWith("_chestplate")
                || id.endsWith("_leggings")
                || id.endsWith("_boots");
    }
}
