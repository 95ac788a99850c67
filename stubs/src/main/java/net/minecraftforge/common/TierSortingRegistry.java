// Stand-in for the host class net.minecraftforge.common.TierSortingRegistry: a plain replacement, not the original.
package net.minecraftforge.common;

import java.util.List;

import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** The tool tiers in order from weakest to strongest (the vanilla ones; no mod adds one here). */
public class TierSortingRegistry {
    private static final List<Tier> SORTED = List.of(Tiers.WOOD, Tiers.GOLD, Tiers.STONE, Tiers.IRON, Tiers.DIAMOND,
            Tiers.NETHERITE);

    public static boolean isTierSorted(Tier tier) {
        return SORTED.contains(tier);
    }

    /** The tiers below the given one; empty when the tier is not sorted. */
    public static List<Tier> getTiersLowerThan(Tier tier) {
        int index = SORTED.indexOf(tier);
        return index < 0 ? List.of() : SORTED.subList(0, index);
    }

    /** Whether the tier is high enough for the block's drops: the block is in no tag of a tier above it. */
    public static boolean isCorrectTierForDrops(Tier tier, BlockState state) {
        for (Tier higher : SORTED.subList(SORTED.indexOf(tier) + 1, SORTED.size())) {
            TagKey<Block> tag = higher.getTag();
            if (tag != null && state.m_204336_(tag)) {
                return false;
            }
        }
        return true;
    }
}
