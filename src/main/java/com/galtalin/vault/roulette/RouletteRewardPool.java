package com.galtalin.vault.roulette;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.ChatFormatting;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Developer-editable Vault Roulette loot pool.
 *
 * Item entries are resolved by registry id at spin time. If a mod/item is
 * removed, that single reward is skipped instead of preventing startup.
 */
public final class RouletteRewardPool {
    private RouletteRewardPool() {}

    /**
     * Calls load, so every roll rereads the config file.
     */
    public static List<Tier> tiers() {
        RouletteLootConfig.Snapshot config = RouletteLootConfig.load();
        List<Tier> tiers = new ArrayList<>();

        // Higher weight means commoner.
        tiers.add(new Tier("COMMON", config.weights().getOrDefault("common", 50), ChatFormatting.WHITE,
                parse(config.rewards().get("common"))));
        tiers.add(new Tier("UNCOMMON", config.weights().getOrDefault("uncommon", 28), ChatFormatting.GREEN,
                parse(config.rewards().get("uncommon"))));
        tiers.add(new Tier("RARE", config.weights().getOrDefault("rare", 11), ChatFormatting.AQUA,
                parse(config.rewards().get("rare"))));
        tiers.add(new Tier("JACKPOT", config.weights().getOrDefault("jackpot", 3), ChatFormatting.GOLD,
                parse(config.rewards().get("jackpot"))));
        return tiers;
    }
    /**
     * Repeats the count and weight checks, because entries may arrive here from any snapshot. The
     * item id is checked only at spin time.
     */
    private static List<Reward> parse(List<String> raw) {
        List<Reward> out = new ArrayList<>();
        if (raw == null) {
            return out;
        }
        for (String entry : raw) {
            if (entry == null) {
                continue;
            }
            String[] p = entry.split(",");
            if (p.length != 3) {
                continue;
            }
            try {
                int count = Integer.parseInt(p[1].trim());
                int weight = Integer.parseInt(p[2].trim());
                if (count > 0 && weight > 0) {
                    out.add(new Reward(p[0].trim(), count, weight));
                }
            } catch (NumberFormatException ignored) {
            }
        }
        return out;
    }

    /**
     * Rolls a valid tier from the configured pool. Returns null if no valid
     * choices exist (for example every configured item is missing).
     */
    public static Tier pickTier(Random random) {
        List<Tier> usable = tiers();
        int total = 0;
        // Tiers with no resolvable reward are left out of the total, and their share goes to the
        // rest. With weights 50/28/11/3 and an empty jackpot, the total is 89: rolls 0-49 give
        // common, 50-77 uncommon, 78-88 rare.
        for (Tier t : usable) if (hasValidReward(t)) total += Math.max(0, t.weight);
        if (total <= 0) return null;
        int roll = random.nextInt(total);
        for (Tier t : usable) {
            if (!hasValidReward(t)) continue;
            roll -= Math.max(0, t.weight);
            // The walk must skip the same tiers and use the same clamped weights as the total, or
            // the ranges would shift.
            if (roll < 0) return t;
        }
        return null;
    }

    /** Rolls a reward within a tier. Returns null if nothing resolvable exists. */
    public static Reward pickReward(Tier tier, Random random) {
        int total = 0;
        // Each reward is looked up in the registry on every roll. Weights 6, 6, 2 give a total of
        // 14.
        for (Reward r : tier.rewards) if (r.weight > 0 && r.resolve() != null) total += r.weight;
        if (total <= 0) return null;
        int roll = random.nextInt(total);
        for (Reward r : tier.rewards) {
            if (r.weight <= 0 || r.resolve() == null) continue;
            roll -= r.weight;
            if (roll < 0) return r;
        }
        return null;
    }

    private static boolean hasValidReward(Tier t) {
        for (Reward r : t.rewards) if (r.weight > 0 && r.resolve() != null) return true;
        return false;
    }

    public static final class Tier {
        public final String id;
        public final int weight;
        public final ChatFormatting color;
        public final List<Reward> rewards;
        public Tier(String id, int weight, ChatFormatting color, List<Reward> rewards) {
            this.id = id; this.weight = weight; this.color = color; this.rewards = rewards;
        }
    }

    public static final class Reward {
        public final String itemId;
        public final int count;
        public final int weight;
        public Reward(String itemId, int count, int weight) {
            this.itemId = itemId; this.count = count; this.weight = weight;
        }
        /**
         * An id the ResourceLocation constructor rejects yields null instead of an exception. An id
         * no mod registered yields null too (the item registry answers air for it, not null).
         */
        public Item resolve() {
            try {
                ResourceLocation id = new ResourceLocation(itemId);
                return ForgeRegistries.ITEMS.containsKey(id) ? ForgeRegistries.ITEMS.getValue(id) : null;
            } catch (Exception ignored) {
                return null;
            }
        }
    }
}
