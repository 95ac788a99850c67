/*
 * Before the suit case event handler's own code runs for a joining entity, links a marked armor
 * stand to the nearest two-block suit case around it. The hook scans a 5 by 3 by 5 box of blocks
 * around the stand for a base case block, asks candidate for a matching side block next to it, and
 * keeps the closest pair. The base position, facing and variant suffix are then written to the
 * stand's persistent data; nothing is written if no pair is found.
 */
package com.galtalin.vault.mixin.worldgen;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.registries.ForgeRegistries;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "com.galtalin.vault.block.ArctanianSuitCaseEvents", remap = false)
public abstract class MinorRuinSuitCaseRewardMixin {
    /**
     * Only armor stands whose entity tag set contains this string are handled.
     */
    private static final String MARKER_TAG = "galtalin_minor_ruin_armor";
    /**
     * Base case paths must start with this; its length is also where the variant suffix is cut, so
     * a path arctanian_suit_case_x gives suffix _x.
     */
    private static final String CASE_PREFIX = "arctanian_suit_case";

    @Inject(method = "onEntityJoinLevel", at = @At("HEAD"), remap = false)
    private static void galtalin$linkMinorRuinArmorStand(EntityJoinLevelEvent event, CallbackInfo info) {
        // Any other entity, or a stand without the marker tag, leaves the event untouched.
        if (!(event.getEntity() instanceof ArmorStand stand)
                || !stand.m_19880_().contains(MARKER_TAG)) {
            return;
        }

        Level level = event.getLevel();
        BlockPos center = stand.m_20183_();
        // Stays null until some base block has a matching side block.
        Candidate best = null;

        // Offsets of -1..1 in y and -2..2 in x and z give 75 positions around the stand's block
        // position.
        for (int y = -1; y <= 1; y++) {
            for (int x = -2; x <= 2; x++) {
                for (int z = -2; z <= 2; z++) {
                    BlockPos base = new BlockPos(center.m_123341_() + x,
                            center.m_123342_() + y,
                            center.m_123343_() + z);
                    // path returns null for blocks outside the one checked namespace, and
                    // isBaseCase rejects null.
                    String basePath = path(level.m_8055_(base).m_60734_());
                    if (!isBaseCase(basePath)) {
                        continue;
                    }

                    Candidate candidate = candidate(level, base, basePath, center);
                    // Strict less-than keeps the first pair found among equal distances, in y,
                    // then x, then z scan order.
                    if (candidate != null && (best == null || candidate.distanceSq < best.distanceSq)) {
                        best = candidate;
                    }
                }
            }
        }

        if (best == null) {
            return;
        }

        CompoundTag tag = stand.getPersistentData();
        tag.m_128405_("galtalinSuitCaseX", best.base.m_123341_());
        tag.m_128405_("galtalinSuitCaseY", best.base.m_123342_());
        tag.m_128405_("galtalinSuitCaseZ", best.base.m_123343_());
        tag.m_128359_("galtalinSuitCaseFacing", best.facing);
        tag.m_128359_("galtalinSuitCaseVariantSuffix", best.basePath.substring(CASE_PREFIX.length()));
    }

    /**
     * Tries the four horizontal neighbours in the fixed order -x, +x, -z, +z and returns the first
     * whose path is the base path plus _side, or null if none is. The side's direction picks the
     * facing: -x north, +x south, +z west, -z east.
     */
    private static Candidate candidate(Level level, BlockPos base, String basePath, BlockPos standPos) {
        int[][] sides = {{-1, 0}, {1, 0}, {0, -1}, {0, 1}};
        for (int[] side : sides) {
            BlockPos add = new BlockPos(base.m_123341_() + side[0], base.m_123342_(), base.m_123343_() + side[1]);
            String addPath = path(level.m_8055_(add).m_60734_());
            if (!(basePath + "_side").equals(addPath)) {
                continue;
            }

            String facing;
            if (side[0] < 0) {
                facing = "north";
            } else if (side[0] > 0) {
                facing = "south";
            } else if (side[1] > 0) {
                facing = "west";
            } else {
                facing = "east";
            }

            // Distance from the stand to the midpoint of the two-block case.
            double centerX = (base.m_123341_() + add.m_123341_()) * 0.5D + 0.5D;
            // For base x 10 and side x 9, centerX is 19 * 0.5 + 0.5 = 10.0, the shared face of the
            // two blocks; with the stand at x 12, standX is 12.5 and dx squared is 6.25.
            double centerZ = (base.m_123343_() + add.m_123343_()) * 0.5D + 0.5D;
            double standX = standPos.m_123341_() + 0.5D;
            double standZ = standPos.m_123343_() + 0.5D;
            // Only x and z count, so pairs on different scan layers compare by horizontal distance
            // alone.
            double distanceSq = (centerX - standX) * (centerX - standX)
                    + (centerZ - standZ) * (centerZ - standZ);
            return new Candidate(base, basePath, facing, distanceSq);
        }
        return null;
    }

    private static boolean isBaseCase(String path) {
        // A path ending in any of the listed part or open suffixes is a piece of a case, not its
        // base block.
        return path != null
                && path.startsWith(CASE_PREFIX)
                && !path.endsWith("_side")
                && !path.endsWith("_middle")
                && !path.endsWith("_middle_side")
                && !path.endsWith("_top")
                && !path.endsWith("_top_side")
                && !path.endsWith("_open")
                && !path.endsWith("_side_open")
                && !path.endsWith("_middle_open")
                && !path.endsWith("_middle_side_open")
                && !path.endsWith("_top_open")
                && !path.endsWith("_top_side_open");
    }

    private static String path(Block block) {
        ResourceLocation key = ForgeRegistries.BLOCKS.getKey(block);
        // Yields the registry path only for blocks under that namespace; unregistered blocks and
        // other namespaces give null.
        return key != null && "arctanias_vault".equals(key.m_135827_()) ? key.m_135815_() : null;
    }

    /**
     * One base and side pair found by candidate, with the base position, its path, the facing and
     * the squared distance used for ranking.
     */
    private static final class Candidate {
        final BlockPos base;
        final String basePath;
        final String facing;
        final double distanceSq;

        Candidate(BlockPos base, String basePath, String facing, double distanceSq) {
            this.base = base;
            this.basePath = basePath;
            this.facing = facing;
            this.distanceSq = distanceSq;
        }
    }
}
