/*
 * Draws a vault block's stored items as a pile laid out on a floor grid and three shelf levels.
 * Each pass drops empty stacks and sorts the rest into zones: blocks go to the floor, and other
 * items go to a materials, gear or misc shelf by item class and registry path. Each entry takes
 * one precomputed slot with deterministic jitter and is drawn as one to five copies. Each copy is
 * turned to match the block's facing, scaled from its model's measured size, and lifted so its
 * lowest rotated vertex rests on its surface. Two static weak-keyed caches share the model size
 * and bottom height measurements across all instances.
 */
package com.galtalin.vault.client;

import com.galtalin.vault.asymptotic.AsymptoticVaultBlock;
import com.galtalin.vault.asymptotic.AsymptoticVaultBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemTransform;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class AsymptoticVaultItemPileRenderer implements BlockEntityRenderer<AsymptoticVaultBlockEntity> {
    /**
     * The floor list is cut to this many entries before placement, which equals the 10 by 10 grid
     * that floorSlots builds.
     */
    private static final int MAX_FLOOR_VISUALS = 100;
    private static final int MAX_FLOOR_BLOCK_ENTRIES = 100;
    /**
     * shelfSlots builds 3 front slots and 14 side slots per level, 17 in all, so these caps match
     * the slot count.
     */
    private static final int MAX_LOWER_SHELF_ENTRIES_PER_LEVEL = 17;
    private static final int MAX_TOP_SHELF_ENTRIES = 17;
    /**
     * Also the number of rows in each copy offset table; visualCopiesFor never returns more than
     * this.
     */
    private static final int MAX_VISUAL_COPIES_PER_ENTRY = 5;
    /**
     * Fallback heights used when a model's bottom cannot be measured; the FLAT values double as
     * the surface height that anchoring rests models on.
     */
    private static final float FLOOR_FLAT_Y = 0.335F;
    private static final float FLOOR_BLOCK_Y = 0.458F;
    private static final float FLOOR_CUSTOM_Y = 0.335F;
    /**
     * Indexed by shelf level 0 to 2; Placement clamps the level into this range before reading.
     */
    private static final float[] SHELF_FLAT_Y = new float[]{1.318F, 2.255F, 3.193F};
    private static final float[] SHELF_BLOCK_Y = new float[]{1.465F, 2.403F, 3.341F};
    private static final float[] SHELF_CUSTOM_Y = new float[]{1.3F, 2.237F, 3.175F};
    /**
     * A numeric entry under this key overrides the stack size as the visual weight, and it is
     * removed from the rendered stack.
     */
    private static final String VISUAL_COUNT_TAG = "ArctaniasVaultVisualCount";
    /**
     * Weak keys let an entry go once its model is no longer reachable elsewhere; the map is static
     * and so shared by every renderer instance.
     */
    private static final Map<BakedModel, Float> MODEL_EXTENT_CACHE = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Outer key is the model, inner key is angleKey(pitch, roll); the inner HashMaps are only read
     * or written while holding this map's lock.
     */
    private static final Map<BakedModel, Map<Integer, Float>> MODEL_BOTTOM_CACHE = Collections.synchronizedMap(new WeakHashMap<>());

    public AsymptoticVaultItemPileRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void m_6922_(AsymptoticVaultBlockEntity blockEntity, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        BlockState state = blockEntity.m_58900_();
        // Nothing is drawn until the block state's FRAME value reaches 60.
        if (state.m_61143_(AsymptoticVaultBlock.FRAME) < 60) {
            return;
        }

        // Removes empty stacks and keeps the original order, so the slot each stack gets depends
        // on its position in the block entity's list.
        List<ItemStack> visualStacks = sortedVisualStacks(blockEntity.getVisualStacks());
        if (visualStacks.isEmpty()) {
            return;
        }

        // Sorts stacks into four zone lists in their original order; each list later fills its own
        // slot set.
        List<ItemStack> floor = new ArrayList<>();
        List<ItemStack> materials = new ArrayList<>();
        List<ItemStack> gear = new ArrayList<>();
        List<ItemStack> misc = new ArrayList<>();
        for (ItemStack stack : visualStacks) {
            VisualZone zone = zoneFor(stack);
            if (zone == VisualZone.FLOOR) {
                floor.add(stack);
            } else if (zone == VisualZone.MATERIALS) {
                materials.add(stack);
            } else if (zone == VisualZone.GEAR) {
                gear.add(stack);
            } else {
                misc.add(stack);
            }
        }

        Direction facing = state.m_61143_(AsymptoticVaultBlock.FACING);
        ItemRenderer itemRenderer = Minecraft.m_91087_().m_91291_();
        Level level = blockEntity.m_58904_();

        // The layout is computed in an unrotated frame; facing is applied per placement below.
        List<Placement> placements = placements(floor, materials, gear, misc);

        for (int i = 0; i < placements.size(); i++) {
            Placement placement = placements.get(i);
            ItemStack visualStack = placement.stack;
            if (visualStack.m_41619_()) {
                continue;
            }

            // The rendered stack has count 1 and no visual-count entry, so neither the stack size
            // nor that entry reaches the model lookup.
            ItemStack copy = visualStack.m_41777_();
            copy.m_41764_(1);
            stripVisualCount(copy);
            // The placement index serves as the seed for both the model lookup and the render
            // call, so each placement gets the same value in both.
            BakedModel model = itemRenderer.m_174264_(copy, level, null, i);
            boolean blockItem = isBlockStack(copy);
            boolean custom = model.m_7521_();
            // Scale is worked out before the height because anchoredLocalY multiplies the measured
            // model bottom by it.
            float scale = visualScale(placement.zone, blockItem, custom, model);
            float localY = anchoredLocalY(placement, blockItem, custom, model, scale);
            // Example: slot (0.18, 1.05) facing EAST maps to x = 1 - 1.05 = -0.05 and z = 0.18.
            double localX = orientedX(facing, placement.x, placement.z);
            double localZ = orientedZ(facing, placement.x, placement.z);
            poseStack.m_85836_();
            // The composed transform applies scale first, then roll, pitch, and finally yaw plus
            // the facing yaw; anchoredLocalY measures the bottom with roll then pitch on scaled
            // geometry to match this order.
            poseStack.m_85837_(localX, localY, localZ);
            poseStack.m_252781_(new Quaternionf().rotationY((float) Math.toRadians(placement.yaw + orientedYaw(facing))));
            poseStack.m_252781_(new Quaternionf().rotationX((float) Math.toRadians(placement.pitch)));
            poseStack.m_252781_(new Quaternionf().rotationZ((float) Math.toRadians(placement.roll)));
            poseStack.m_85841_(scale, scale, scale);
            itemRenderer.m_269128_(copy, ItemDisplayContext.GROUND, packedLight, OverlayTexture.f_118083_, poseStack, bufferSource, level, i);
            poseStack.m_85849_();
        }
    }

    public int m_142163_() {
        return 48;
    }

    /**
     * Materials go to shelf level 0, gear to level 1 and misc to level 2. The salts 0, 101, 202
     * and 303 give each zone its own jitter pattern. Only the floor list is trimmed beforehand,
     * while shelf lists are cut by placeEntries to their 17 slots.
     */
    private static List<Placement> placements(List<ItemStack> floor, List<ItemStack> materials, List<ItemStack> gear, List<ItemStack> misc) {
        List<Placement> result = new ArrayList<>();
        placeEntries(result, limitedEntries(floor, MAX_FLOOR_VISUALS), floorSlots(), VisualZone.FLOOR, 0);
        placeEntries(result, materials, shelfSlots(0), VisualZone.MATERIALS, 101);
        placeEntries(result, gear, shelfSlots(1), VisualZone.GEAR, 202);
        placeEntries(result, misc, shelfSlots(2), VisualZone.MISC, 303);
        return result;
    }

    // Returns the entries that did not fit into the given slots.
    private static List<ItemStack> placeEntries(List<Placement> result, List<ItemStack> entries, List<Slot> slots, VisualZone zone, int salt) {
        // Entry i takes slot i. When one list runs out, the extra entries or slots are left
        // unused.
        if (entries.isEmpty() || slots.isEmpty()) {
            return new ArrayList<>();
        }
        int count = Math.min(entries.size(), slots.size());
        for (int entryIndex = 0; entryIndex < count; entryIndex++) {
            Slot slot = slots.get(entryIndex);
            ItemStack stack = entries.get(entryIndex);
            int copies = visualCopiesFor(stack);
            // Yaw, pitch and roll are jittered once per entry, so all copies of an entry share
            // this base and differ only by the fixed copy tables. Yaw varies by up to ±7 degrees,
            // pitch by ±2 around 90 plus the slot tilt, and roll by ±5.
            float baseYaw = slot.yaw + jitter(entryIndex, salt) * 7.0F;
            float basePitch = 90.0F + slot.pitchOffset + jitter(entryIndex, salt + 1) * 2.0F;
            float baseRoll = slot.rollOffset + jitter(entryIndex, salt + 2) * 5.0F;
            for (int copyIndex = 0; copyIndex < copies; copyIndex++) {
                // Each copy gets a fixed offset from the copy tables plus up to ±0.01 of
                // positional jitter. The 13 and 17 multipliers spread the jitter inputs, so copies
                // of one entry do not share the same noise.
                result.add(new Placement(
                        stack,
                        zone,
                        slot.level,
                        slot.x + copyOffsetX(copyIndex) + jitter(entryIndex + copyIndex * 13, salt + 3) * 0.01F,
                        slot.z + copyOffsetZ(copyIndex) + jitter(entryIndex + copyIndex * 17, salt + 4) * 0.01F,
                        slot.yOffset + copyYOffset(copyIndex),
                        baseYaw + copyYaw(copyIndex),
                        basePitch + copyPitch(copyIndex),
                        baseRoll + copyRoll(copyIndex)
                ));
            }
        }
        // Leftovers keep their original order, starting right after the last placed entry.
        if (entries.size() <= count) {
            return new ArrayList<>();
        }
        return new ArrayList<>(entries.subList(count, entries.size()));
    }

    /**
     * Builds 100 floor slots on a 10 by 10 grid, where x spans -1.46 to 1.46 and z spans 1.05 to
     * 3.75. Each slot's yaw is (index * 37) % 360, so index 3 gives 111 degrees.
     */
    private static List<Slot> floorSlots() {
        List<Slot> slots = new ArrayList<>();
        List<Slot> routed = new ArrayList<>();
        float[] xs = new float[]{-1.46F, -1.14F, -0.82F, -0.5F, -0.18F, 0.18F, 0.5F, 0.82F, 1.14F, 1.46F};
        float[] zs = new float[]{1.05F, 1.35F, 1.65F, 1.95F, 2.25F, 2.55F, 2.85F, 3.15F, 3.45F, 3.75F};
        int index = 0;
        for (float z : zs) {
            for (float x : xs) {
                slots.add(new Slot(x, z, 0, 0.0F, (index * 37) % 360, floorTilt(index), jitter(index, 51) * 5.0F));
                index++;
            }
        }

        // Checkerboard order: fill every other cell first, then the remaining ones.
        for (int pass = 0; pass < 2; pass++) {
            for (int row = 0; row < zs.length; row++) {
                for (int col = 0; col < xs.length; col++) {
                    if (((row + col) & 1) == pass) {
                        routed.add(slots.get(row * xs.length + col));
                    }
                }
            }
        }
        return routed;
    }

    /**
     * Slot order sets fill order. The three front slots at z 4.03 come first, with yaw 180. Then
     * come left and right pairs from the back row at 3.68 down to 0.92, turned 84 degrees inward
     * with an opposite roll of 4 degrees.
     */
    private static List<Slot> shelfSlots(int level) {
        List<Slot> slots = new ArrayList<>();
        float[] frontXs = new float[]{-0.58F, 0.0F, 0.58F};
        float frontZ = 4.03F;
        for (float x : frontXs) {
            // Front slots pass their x as the shelfTilt input, so the three slots get different
            // tilts even though they share one z.
            slots.add(new Slot(x, frontZ, level, 0.0F, 180.0F, shelfTilt(level, x), 0.0F));
        }

        float[] rows = new float[]{0.92F, 1.38F, 1.84F, 2.3F, 2.76F, 3.22F, 3.68F};
        float leftX = -1.28F;
        float rightX = 1.28F;
        for (int i = rows.length - 1; i >= 0; i--) {
            float z = rows[i];
            slots.add(new Slot(leftX, z, level, 0.0F, 84.0F, shelfTilt(level, z), -4.0F));
            slots.add(new Slot(rightX, z, level, 0.0F, -84.0F, shelfTilt(level, z), 4.0F));
        }

        // Trims from the end, so the lowest side rows are dropped first if a cap is ever smaller
        // than the slot count.
        int maxForLevel = level >= 2 ? MAX_TOP_SHELF_ENTRIES : MAX_LOWER_SHELF_ENTRIES_PER_LEVEL;
        while (slots.size() > maxForLevel) {
            slots.remove(slots.size() - 1);
        }
        return slots;
    }

    /**
     * Returns a new list holding the first max entries; an empty list or a non-positive max gives
     * an empty list.
     */
    private static List<ItemStack> limitedEntries(List<ItemStack> entries, int max) {
        if (entries.isEmpty() || max <= 0) {
            return new ArrayList<>();
        }
        int count = Math.min(entries.size(), max);
        return new ArrayList<>(entries.subList(0, count));
    }

    /**
     * Copy 0 sits on the slot unshifted. copyIndex is clamped to 0 to 4, so any index past 4
     * reuses the last row, and the other copy tables work the same way.
     */
    private static float copyOffsetX(int copyIndex) {
        float[] offsets = new float[]{0.0F, 0.085F, -0.08F, 0.04F, -0.046F};
        return offsets[clampInt(copyIndex, 0, offsets.length - 1)];
    }

    private static float copyOffsetZ(int copyIndex) {
        float[] offsets = new float[]{0.0F, 0.042F, 0.038F, -0.074F, -0.068F};
        return offsets[clampInt(copyIndex, 0, offsets.length - 1)];
    }

    /**
     * Each copy sits 0.0025 higher than the one before, up to 0.01 for copy 4, so copies lying at
     * the same spot do not share one height.
     */
    private static float copyYOffset(int copyIndex) {
        return clampInt(copyIndex, 0, 4) * 0.0025F;
    }

    private static float copyYaw(int copyIndex) {
        float[] offsets = new float[]{0.0F, 11.0F, -11.0F, 19.0F, -19.0F};
        return offsets[clampInt(copyIndex, 0, offsets.length - 1)];
    }

    private static float copyPitch(int copyIndex) {
        float[] offsets = new float[]{0.0F, 1.2F, -1.2F, 1.8F, -1.8F};
        return offsets[clampInt(copyIndex, 0, offsets.length - 1)];
    }

    private static float copyRoll(int copyIndex) {
        float[] offsets = new float[]{0.0F, -5.0F, 5.0F, -8.0F, 8.0F};
        return offsets[clampInt(copyIndex, 0, offsets.length - 1)];
    }

    /**
     * The multiple-of-5 test comes first, so index 35 gets -5 rather than 4. Index 14 gets 4, and
     * index 3 gets 0.
     */
    private static float floorTilt(int index) {
        if (index % 5 == 0) {
            return -5.0F;
        }
        return index % 7 == 0 ? 4.0F : 0.0F;
    }

    /**
     * Level 0 tilts around -2 degrees, level 1 around 0 and level 2 around 2, each with up to ±4
     * degrees of jitter. The jitter is keyed on the position times 100, so 0.92 gives 92.
     */
    private static float shelfTilt(int level, float z) {
        return (level - 1) * 2.0F + jitter((int) (z * 100.0F), level + 80) * 4.0F;
    }

    /**
     * Returns 0 for a non-positive count. Otherwise the result is the larger of count plus 0.42
     * times the square root of the excess weight, and count * 5. It is then clamped between
     * min(count, maxVisuals) and maxVisuals.
     */
    private static int visualTarget(int count, long weight, int maxVisuals) {
        if (count <= 0) {
            return 0;
        }
        long overflow = Math.max(0L, weight - count);
        int weighted = (int) Math.ceil(count + Math.sqrt(overflow) * 0.42D);
        int copyFloor = safeMultiplyClamp(count, 5, maxVisuals);
        return clampInt(Math.max(weighted, copyFloor), Math.min(count, maxVisuals), maxVisuals);
    }

    /**
     * Stops at Long.MAX_VALUE instead of overflowing, and returns at least 1, so later divisions
     * by the total stay well-defined.
     */
    private static long totalVisualWeight(List<ItemStack> entries) {
        long total = 0L;
        for (ItemStack entry : entries) {
            long weight = visualWeight(entry);
            if (Long.MAX_VALUE - total < weight) {
                return Long.MAX_VALUE;
            }
            total += weight;
        }
        return Math.max(1L, total);
    }

    private static List<ItemStack> visualSequence(List<ItemStack> entries, int targetVisuals) {
        List<ItemStack> result = new ArrayList<>();
        if (entries.isEmpty() || targetVisuals <= 0) {
            return result;
        }

        for (ItemStack entry : entries) {
            int copies = visualCopiesFor(entry);
            for (int copyIndex = 0; copyIndex < copies; copyIndex++) {
                if (result.size() >= targetVisuals) {
                    return result;
                }
                result.add(entry);
            }
        }
        return result;
    }

    /**
     * The weight is clamped to the range 1 to 5, so a single item gives 1 copy, 3 items give 3,
     * and 64 give 5.
     */
    private static int visualCopiesFor(ItemStack stack) {
        long cappedWeight = Math.max(1L, visualWeight(stack));
        return (int) Math.min(MAX_VISUAL_COPIES_PER_ENTRY, cappedWeight);
    }

    private static int weightedStackIndex(List<ItemStack> entries, long totalWeight, int visualIndex, int targetVisuals) {
        long target = Math.min(totalWeight - 1L, (long) visualIndex * totalWeight / targetVisuals);
        long cumulative = 0L;
        for (int index = 0; index < entries.size(); index++) {
            long weight = visualWeight(entries.get(index));
            if (Long.MAX_VALUE - cumulative < weight || target < cumulative + weight) {
                return index;
            }
            cumulative += weight;
        }
        return entries.size() - 1;
    }

    private static int availableCopyIndex(int start, int[] copiesPerEntry) {
        if (copiesPerEntry.length == 0) {
            return -1;
        }
        for (int offset = 0; offset < copiesPerEntry.length; offset++) {
            int candidate = (start + offset) % copiesPerEntry.length;
            if (copiesPerEntry[candidate] < MAX_VISUAL_COPIES_PER_ENTRY) {
                return candidate;
            }
        }
        return -1;
    }

    /**
     * A tag entry of type 4 under VISUAL_COUNT_TAG takes priority over the real stack size. Both
     * sources are floored at 1, so a stored 0 still counts as 1.
     */
    private static long visualWeight(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128425_(VISUAL_COUNT_TAG, 4)) {
            return Math.max(1L, tag.m_128454_(VISUAL_COUNT_TAG));
        }
        return Math.max(1, stack.m_41613_());
    }

    private static void stripVisualCount(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag != null) {
            tag.m_128473_(VISUAL_COUNT_TAG);
        }
    }

    private static List<ItemStack> sortedVisualStacks(List<ItemStack> stacks) {
        List<ItemStack> sorted = new ArrayList<>();
        for (ItemStack stack : stacks) {
            if (!stack.m_41619_()) {
                sorted.add(stack);
            }
        }
        return sorted;
    }

    /**
     * The checks run in order. A block item goes to the floor even if its path has a gear or
     * material word, and gear words are checked before material words, so iron_sword goes to GEAR
     * rather than MATERIALS.
     */
    private static VisualZone zoneFor(ItemStack stack) {
        if (isBlockStack(stack)) {
            return VisualZone.FLOOR;
        }
        if (isGearStack(stack)) {
            return VisualZone.GEAR;
        }

        String path = pathOf(itemId(stack));
        // Matching uses substrings, so "axe" also matches any path containing "pickaxe", and "ore"
        // matches any path containing those three letters.
        if (containsAny(path, "sword", "pickaxe", "axe", "shovel", "hoe", "bow", "crossbow", "trident", "helmet", "chestplate", "leggings", "boots", "shield", "staff", "wand", "blade", "spear", "hammer", "tool", "weapon")) {
            return VisualZone.GEAR;
        }
        if (containsAny(path, "ingot", "ore", "raw_", "nugget", "gem", "diamond", "emerald", "lapis", "redstone", "quartz", "amethyst", "coin", "cash", "scrap", "crystal", "shard", "dust", "plate", "steel", "copper", "iron", "gold", "netherite", "arctanium")) {
            return VisualZone.MATERIALS;
        }
        return VisualZone.MISC;
    }

    private static boolean containsAny(String value, String... tokens) {
        for (String token : tokens) {
            if (value.contains(token)) {
                return true;
            }
        }
        return false;
    }

    private static String itemId(ItemStack stack) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        // Lowercased with Locale.ROOT so the substring tests give the same result under any
        // default locale.
        return id == null ? "" : id.toString().toLowerCase(Locale.ROOT);
    }

    private static String pathOf(String id) {
        // Drops everything up to and including the first separator character; an id without one is
        // returned whole.
        int separator = id.indexOf(58);
        return separator < 0 ? id : id.substring(separator + 1);
    }

    /**
     * An item also counts as a block when its registry id is registered as a block, even if it is
     * not a BlockItem.
     */
    private static boolean isBlockStack(ItemStack stack) {
        if (stack.m_41720_() instanceof BlockItem) {
            return true;
        }
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return id != null && ForgeRegistries.BLOCKS.containsKey(id);
    }

    private static boolean isGearStack(ItemStack stack) {
        return stack.m_41720_() instanceof TieredItem
                || stack.m_41720_() instanceof DiggerItem
                || stack.m_41720_() instanceof SwordItem
                || stack.m_41720_() instanceof ArmorItem
                || stack.m_41720_() instanceof BowItem
                || stack.m_41720_() instanceof CrossbowItem
                || stack.m_41720_() instanceof TridentItem
                || stack.m_41720_() instanceof ShieldItem;
    }

    // Deterministic hash noise in roughly [-1, 1].
    private static float jitter(int index, int salt) {
        int mixed = index * 73428767 ^ salt * 912931 ^ 0x6C8E9CF5;
        mixed = (mixed ^ (mixed >>> 13)) * 1274126177;
        mixed ^= mixed >>> 16;
        return ((mixed & 0xFFFF) / 32767.5F) - 1.0F;
    }

    private static int clampInt(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * The check value > max / multiplier runs before multiplying, so the int product can never
     * overflow. For example, (30, 5, 100) gives 100 because 30 > 20, while (10, 5, 100) gives 50.
     */
    private static int safeMultiplyClamp(int value, int multiplier, int max) {
        if (value <= 0 || multiplier <= 0) {
            return 0;
        }
        if (value > max / multiplier) {
            return max;
        }
        return Math.min(value * multiplier, max);
    }

    /**
     * NORTH and any other facing fall through unchanged. SOUTH mirrors both axes around 0.5, and
     * EAST and WEST swap the axes with one of them mirrored.
     */
    private static double orientedX(Direction facing, double x, double z) {
        if (facing == Direction.EAST) {
            return 1.0D - z;
        }
        if (facing == Direction.SOUTH) {
            return 1.0D - x;
        }
        if (facing == Direction.WEST) {
            return z;
        }
        return x;
    }

    private static double orientedZ(Direction facing, double x, double z) {
        if (facing == Direction.EAST) {
            return x;
        }
        if (facing == Direction.SOUTH) {
            return 1.0D - z;
        }
        if (facing == Direction.WEST) {
            return 1.0D - x;
        }
        return z;
    }

    /**
     * Added to each placement's own yaw, so the layout turns together with the facing used in
     * orientedX and orientedZ.
     */
    private static float orientedYaw(Direction facing) {
        if (facing == Direction.EAST) {
            return -90.0F;
        }
        if (facing == Direction.SOUTH) {
            return 180.0F;
        }
        if (facing == Direction.WEST) {
            return 90.0F;
        }
        return 0.0F;
    }

    /**
     * Yaw is left out of the measurement because turning around the vertical axis does not change
     * a vertex's height. With a finite bottom, the model is raised so its lowest vertex sits 0.001
     * above the surface.
     */
    private static float anchoredLocalY(Placement placement, boolean blockStack, boolean custom, BakedModel model, float scale) {
        float fallbackY = placement.localY(blockStack, custom);
        float surfaceY = placement.surfaceY();
        float modelBottom = modelBottomAfterRotations(model, placement.pitch, placement.roll) * scale;
        if (Float.isFinite(modelBottom)) {
            return surfaceY - modelBottom + 0.001F;
        }
        // A NaN bottom means no vertex was sampled. Blocks and custom models are then sunk
        // slightly below the surface, and other items use the fixed height table.
        if (blockStack) {
            return surfaceY - 0.012F;
        }
        if (custom) {
            return surfaceY - 0.035F;
        }
        return fallbackY;
    }

    /**
     * The base factor depends on zone and model kind: floor items are drawn slightly larger than
     * shelf items, and flat items get the largest factor. For example, a flat item whose
     * correction is 1.0 gets 0.54 on the floor.
     */
    private static float visualScale(VisualZone zone, boolean blockStack, boolean custom, BakedModel model) {
        float normalized = modelScaleCorrection(zone, blockStack, custom, model);
        if (blockStack && custom) {
            return (zone == VisualZone.FLOOR ? 0.32F : 0.295F) * normalized;
        }
        if (blockStack) {
            return (zone == VisualZone.FLOOR ? 0.38F : 0.33F) * normalized;
        }
        if (custom) {
            return (zone == VisualZone.FLOOR ? 0.30F : 0.27F) * normalized;
        }
        return (zone == VisualZone.FLOOR ? 0.54F : 0.50F) * normalized;
    }

    /**
     * Aims the displayed size at a target, 0.25 for blocks and 0.50 for flat items. For example, a
     * flat item with extent 0.5 gives 0.50 / 0.5 = 1.0. Blocks are clamped to 0.80 to 2.0 and
     * other items to 0.22 to 3.60. An extent at or below 0.001 means no correction.
     */
    private static float modelScaleCorrection(VisualZone zone, boolean blockStack, boolean custom, BakedModel model) {
        float extent = modelDisplayExtent(model, custom);
        if (extent <= 0.001F) {
            return 1.0F;
        }

        float target = blockStack ? 0.25F : 0.50F;
        if (custom && !blockStack) {
            target = zone == VisualZone.FLOOR ? 0.42F : 0.38F;
        }
        return clampFloat(target / extent, blockStack ? 0.80F : 0.22F, blockStack ? 2.0F : 3.60F);
    }

    /**
     * The cache is keyed by model only, so the first computed value is reused for every later call
     * with that model.
     */
    private static float modelDisplayExtent(BakedModel model, boolean custom) {
        Float cached = MODEL_EXTENT_CACHE.get(model);
        if (cached != null) {
            return cached;
        }

        float groundScale = groundTransformScale(model);
        float result;

        if (custom) {
            // For custom-rendered models, use the GROUND display scale instead of the quad extent.
            result = groundScale;
        } else {
            float geometryExtent = bakedGeometryExtent(model);
            if (geometryExtent > 0.001F) {
                // For a non-custom model, the geometry span is multiplied by the GROUND scale. For
                // example, a span of 1.0 with scale 0.5 gives an extent of 0.5, and the scale is
                // floored at 0.001 so a zero scale cannot zero the product.
                result = Math.max(0.001F, groundScale) * geometryExtent;
            } else {
                result = groundScale;
            }
        }

        MODEL_EXTENT_CACHE.put(model, result);
        return result;
    }

    private static float modelBottomAfterRotations(BakedModel model, float pitch, float roll) {
        int key = angleKey(pitch, roll);

        // The lock is released while measuring, so two callers may both compute the same key. Each
        // then writes the same value, and the later write replaces the earlier one.
        synchronized (MODEL_BOTTOM_CACHE) {
            Map<Integer, Float> byAngle = MODEL_BOTTOM_CACHE.get(model);
            if (byAngle != null) {
                Float cached = byAngle.get(key);
                if (cached != null) {
                    return cached;
                }
            }
        }

        float computed = bakedGeometryBottom(model, pitch, roll);

        synchronized (MODEL_BOTTOM_CACHE) {
            Map<Integer, Float> byAngle = MODEL_BOTTOM_CACHE.get(model);
            if (byAngle == null) {
                byAngle = new HashMap<>();
                MODEL_BOTTOM_CACHE.put(model, byAngle);
            }
            byAngle.put(key, computed);
        }

        return computed;
    }

    // Packs pitch and roll, quantized to quarter degrees, into one int.
    private static int angleKey(float pitch, float roll) {
        // Each angle is rounded to quarter degrees and masked to 16 bits. For example, pitch 91.3
        // gives 365 and roll -5 gives -20 & 0xFFFF = 65516. Angles within an eighth of a degree
        // share a key.
        return ((Math.round(pitch * 4.0F) & 0xFFFF) << 16) ^ (Math.round(roll * 4.0F) & 0xFFFF);
    }

    /**
     * Returns the largest absolute component of the GROUND scale vector, or 0.50 if the lookup
     * throws.
     */
    private static float groundTransformScale(BakedModel model) {
        try {
            ItemTransform transform = model.m_7442_().m_269404_(ItemDisplayContext.GROUND);
            Vector3f scale = transform.f_111757_;
            return maxAbs3(scale.x(), scale.y(), scale.z());
        } catch (RuntimeException ignored) {
            return 0.50F;
        }
    }

    /**
     * Gathers the unculled quads and then the quads for each Direction. Fixed seeds mean repeated
     * calls see the same random model variants.
     */
    private static float bakedGeometryExtent(BakedModel model) {
        float minX = Float.POSITIVE_INFINITY;
        float minY = Float.POSITIVE_INFINITY;
        float minZ = Float.POSITIVE_INFINITY;
        float maxX = Float.NEGATIVE_INFINITY;
        float maxY = Float.NEGATIVE_INFINITY;
        float maxZ = Float.NEGATIVE_INFINITY;
        boolean sampled = false;

        for (int i = -1; i < Direction.values().length; i++) {
            Direction side = i < 0 ? null : Direction.values()[i];
            List<BakedQuad> quads;
            try {
                quads = model.m_213637_(null, side, RandomSource.m_216335_(42L + i));
            } catch (RuntimeException ignored) {
                continue;
            }
            for (BakedQuad quad : quads) {
                int[] data = quad.m_111303_();
                if (data.length < 12) {
                    continue;
                }
                // Each quad's data holds four vertices of equal stride, and the first three ints
                // of each vertex are read as the float x, y and z position.
                int stride = data.length / 4;
                for (int vertex = 0; vertex < 4; vertex++) {
                    int base = vertex * stride;
                    if (base + 2 >= data.length) {
                        continue;
                    }
                    float x = Float.intBitsToFloat(data[base]);
                    float y = Float.intBitsToFloat(data[base + 1]);
                    float z = Float.intBitsToFloat(data[base + 2]);
                    if (!Float.isFinite(x) || !Float.isFinite(y) || !Float.isFinite(z)) {
                        continue;
                    }
                    minX = Math.min(minX, x);
                    minY = Math.min(minY, y);
                    minZ = Math.min(minZ, z);
                    maxX = Math.max(maxX, x);
                    maxY = Math.max(maxY, y);
                    maxZ = Math.max(maxZ, z);
                    sampled = true;
                }
            }
        }

        if (!sampled) {
            return 0.0F;
        }
        // Returns the largest side of the axis-aligned box, so a flat item spanning 1.0 in x and
        // 0.0625 in y gives 1.0. Returns 0 when no vertex was read.
        return maxAbs3(maxX - minX, maxY - minY, maxZ - minZ);
    }

    private static float bakedGeometryBottom(BakedModel model, float pitch, float roll) {
        float minModelY = Float.POSITIVE_INFINITY;
        boolean sampled = false;
        ItemTransform transform;
        try {
            transform = model.m_7442_().m_269404_(ItemDisplayContext.GROUND);
        } catch (RuntimeException ignored) {
            // If the GROUND transform lookup throws, ItemTransform.f_111754_ is used in its place
            // so the measurement can still run.
            transform = ItemTransform.f_111754_;
        }

        for (int i = -1; i < Direction.values().length; i++) {
            Direction side = i < 0 ? null : Direction.values()[i];
            List<BakedQuad> quads;
            try {
                quads = model.m_213637_(null, side, RandomSource.m_216335_(871L + i));
            } catch (RuntimeException ignored) {
                continue;
            }
            for (BakedQuad quad : quads) {
                int[] data = quad.m_111303_();
                if (data.length < 12) {
                    continue;
                }
                int stride = data.length / 4;
                for (int vertex = 0; vertex < 4; vertex++) {
                    int base = vertex * stride;
                    if (base + 2 >= data.length) {
                        continue;
                    }

                    // Positions are shifted by -0.5 on each axis so the geometry is centred on the
                    // origin before the transform and rotations are applied.
                    float x = Float.intBitsToFloat(data[base]) - 0.5F;
                    float y = Float.intBitsToFloat(data[base + 1]) - 0.5F;
                    float z = Float.intBitsToFloat(data[base + 2]) - 0.5F;
                    if (!Float.isFinite(x) || !Float.isFinite(y) || !Float.isFinite(z)) {
                        continue;
                    }

                    float[] transformed = transformedGroundVertex(x, y, z, transform, pitch, roll);
                    minModelY = Math.min(minModelY, transformed[1]);
                    sampled = true;
                }
            }
        }

        // NaN signals to anchoredLocalY that no vertex was found, so it falls back to fixed
        // heights.
        return sampled ? minModelY : Float.NaN;
    }

    /**
     * Applies the GROUND transform in steps: the rightRotation rotation, per-axis scale, the
     * f_111755_ rotation, then the f_111756_ offset. Roll and pitch follow in the same order the
     * pose stack composes them.
     */
    private static float[] transformedGroundVertex(float x, float y, float z, ItemTransform transform, float pitch, float roll) {
        float tx = x;
        float ty = y;
        float tz = z;

        float[] right = rotateXYZ(tx, ty, tz, transform.rightRotation);
        tx = right[0] * transform.f_111757_.x();
        ty = right[1] * transform.f_111757_.y();
        tz = right[2] * transform.f_111757_.z();

        float[] left = rotateXYZ(tx, ty, tz, transform.f_111755_);
        tx = left[0] + transform.f_111756_.x();
        ty = left[1] + transform.f_111756_.y();
        tz = left[2] + transform.f_111756_.z();

        float[] rollRotated = rotateZ(tx, ty, tz, roll);
        return rotateX(rollRotated[0], rollRotated[1], rollRotated[2], pitch);
    }

    /**
     * Rotates about X, then Y, then Z, each by the matching component in degrees.
     */
    private static float[] rotateXYZ(float x, float y, float z, Vector3f rotation) {
        float[] afterX = rotateX(x, y, z, rotation.x());
        float[] afterY = rotateY(afterX[0], afterX[1], afterX[2], rotation.y());
        return rotateZ(afterY[0], afterY[1], afterY[2], rotation.z());
    }

    /**
     * Standard rotation about the X axis; for example, (0, 1, 0) turned 90 degrees becomes roughly
     * (0, 0, 1).
     */
    private static float[] rotateX(float x, float y, float z, float degrees) {
        double radians = Math.toRadians(degrees);
        float cos = (float) Math.cos(radians);
        float sin = (float) Math.sin(radians);
        return new float[]{x, y * cos - z * sin, y * sin + z * cos};
    }

    private static float[] rotateY(float x, float y, float z, float degrees) {
        double radians = Math.toRadians(degrees);
        float cos = (float) Math.cos(radians);
        float sin = (float) Math.sin(radians);
        return new float[]{x * cos + z * sin, y, -x * sin + z * cos};
    }

    private static float[] rotateZ(float x, float y, float z, float degrees) {
        double radians = Math.toRadians(degrees);
        float cos = (float) Math.cos(radians);
        float sin = (float) Math.sin(radians);
        return new float[]{x * cos - y * sin, x * sin + y * cos, z};
    }

    private static float maxAbs3(float x, float y, float z) {
        return Math.max(Math.abs(x), Math.max(Math.abs(y), Math.abs(z)));
    }

    private static float clampFloat(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    private enum VisualZone {
        FLOOR,
        MATERIALS,
        GEAR,
        MISC
    }

    /**
     * One layout position in the unrotated frame: x and z on the layout plane, level as the shelf
     * index, plus a height offset and base angles.
     */
    private static final class Slot {
        final float x;
        final float z;
        final int level;
        final float yOffset;
        final float yaw;
        final float pitchOffset;
        final float rollOffset;

        Slot(float x, float z, int level, float yOffset, float yaw, float pitchOffset, float rollOffset) {
            this.x = x;
            this.z = z;
            this.level = level;
            this.yOffset = yOffset;
            this.yaw = yaw;
            this.pitchOffset = pitchOffset;
            this.rollOffset = rollOffset;
        }
    }

    /**
     * One drawn copy of an entry: its zone and level pick the height tables, and its angles are
     * the final yaw, pitch and roll.
     */
    private static final class Placement {
        final ItemStack stack;
        final VisualZone zone;
        final int level;
        final float x;
        final float z;
        final float yOffset;
        final float yaw;
        final float pitch;
        final float roll;

        Placement(ItemStack stack, VisualZone zone, int level, float x, float z, float yOffset, float yaw, float pitch, float roll) {
            this.stack = stack;
            this.zone = zone;
            this.level = level;
            this.x = x;
            this.z = z;
            this.yOffset = yOffset;
            this.yaw = yaw;
            this.pitch = pitch;
            this.roll = roll;
        }

        /**
         * Fallback height, used only when the model bottom cannot be measured. For example, a flat
         * item on shelf level 1 with yOffset 0.005 gives 2.255 + 0.005 = 2.26.
         */
        float localY(boolean blockStack, boolean custom) {
            if (zone == VisualZone.FLOOR) {
                if (blockStack) {
                    return FLOOR_BLOCK_Y + yOffset;
                }
                return (custom ? FLOOR_CUSTOM_Y : FLOOR_FLAT_Y) + yOffset;
            }

            int lvl = clampInt(level, 0, SHELF_FLAT_Y.length - 1);
            if (blockStack) {
                return SHELF_BLOCK_Y[lvl] + yOffset;
            }
            return (custom ? SHELF_CUSTOM_Y[lvl] : SHELF_FLAT_Y[lvl]) + yOffset;
        }

        /**
         * The surface that anchoring rests models on. It is always the flat-item height for the
         * zone and level plus yOffset, whatever the item kind.
         */
        float surfaceY() {
            if (zone == VisualZone.FLOOR) {
                return FLOOR_FLAT_Y + yOffset;
            }
            return SHELF_FLAT_Y[clampInt(level, 0, SHELF_FLAT_Y.length - 1)] + yOffset;
        }
    }
}
