/*
 * Runs a crafting machine: a max-flow search matches a selected recipe's ingredients to 18 input
 * slots, startBuild moves the chosen items into a held inventory, and after BUILD_TICKS of
 * progress finishBuild turns them into crafting remainders and a pending result for collection or
 * routing. The static tick moves the door and shutdown counters first, reads power from the block
 * below, draws visuals on the client and advances the build on the server. A build starts only
 * with the door closed; otherwise startBuild closes it and defers the start. State is saved to a
 * tag and mirrored to clients, with sync pushing each change.
 */
package com.galtalin.vault.fabricator;

import com.galtalin.vault.finalization.FabricatorLight;

import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Vector3f;

/**
 * Slot layout: items holds input slots 0 to 17 and, at index 18, an output slot that only shows a
 * single-count preview of the pending result. The real quantity lives in pendingOutputCount.
 */
public class FabricatorBlockEntity extends BlockEntity implements MenuProvider {
    public static final int INPUT_SLOTS = 18;
    public static final int OUTPUT_SLOT = 18;
    /**
     * This is the progress value at which tick finishes a build. It is also where the laser
     * keyframes end, since 120 / 20 gives 6 visual ticks.
     */
    public static final int BUILD_TICKS = 120;
    /**
     * Upper bound on the items one run can produce. maxCraftBatches divides it by the result
     * count, so a result of 4 allows at most 2499 batches (9999 / 4).
     */
    public static final int MAX_REQUESTED_OUTPUT = 9999;

    private static final DustParticleOptions LASER_DUST = new DustParticleOptions(new Vector3f(0.10F, 0.92F, 1.0F), 0.48F);

    /**
     * Nineteen slots: indices 0 to 17 are inputs and index 18 (OUTPUT_SLOT) is the preview. Each
     * content change calls m_6596_, the same call every state mutator below makes before sync.
     */
    private final ItemStackHandler items = new ItemStackHandler(19) {
        @Override
        protected void onContentsChanged(int slot) {
            m_6596_();
        }
    };
    /**
     * Mirrors, slot for slot, the inputs taken by the running build. startBuild fills it,
     * stopBuild refunds it, finishBuild replaces it with crafting remainders, and dropContents
     * spills it.
     */
    private final ItemStackHandler heldIngredients = new ItemStackHandler(INPUT_SLOTS);
    /**
     * -1 means no recipe is chosen. Every lookup goes through FabricatorRecipeUtil.byIndex and
     * treats a null entry as no recipe.
     */
    private int selectedRecipe = -1;
    private int craftBatches = 1;
    private int progress = 0;
    private boolean building = false;
    private boolean powered = false;
    /**
     * These hold the result template and the total item count of a finished run. hasPendingOutput
     * needs both a non-empty template and a positive count, and while it holds, selectRecipe and
     * canBuild refuse.
     */
    private ItemStack pendingResult = ItemStack.f_41583_;
    private int pendingOutputCount = 0;
    /**
     * Counts server ticks of an active build so that sync runs every second tick rather than every
     * tick.
     */
    private int syncTicker = 0;

    // Door/shutdown animation states
    private int doorProgress = 0;       // 0 = closed, 20 = open
    private int prevDoorProgress = 0;
    /**
     * Sets the direction the door counter moves. The counter itself changes only in
     * updateDoorAndShutdown, one step per tick, so a full open or close takes 20 ticks.
     */
    private boolean doorTargetOpen = false;
    /**
     * Set when startBuild is asked while the door is open or still opening; updateDoorAndShutdown
     * then calls startBuild again once the door reaches 0. It is cleared by the door commands, by
     * disabling and on load.
     */
    private boolean autoStartAfterClose = false;
    private boolean manuallyDisabled = false;
    private int shutdownProgress = 0;   // 0 = normal, 40 = fully shut down
    private int prevShutdownProgress = 0;
    /**
     * Only toggleAutoOutput changes this flag, and it refuses while isPowered is false.
     */
    private boolean autoOutputEnabled = false;

    public FabricatorBlockEntity(BlockPos pos, BlockState state) {
        super(FabricatorBootstrap.FABRICATOR_BLOCK_ENTITY.get(), pos, state);
    }

    public ItemStackHandler items() {
        return items;
    }

    public int getSelectedRecipe() {
        return selectedRecipe;
    }

    public int getCraftBatches() {
        return Math.max(1, this.craftBatches);
    }

    public int getProgress() {
        return progress;
    }

    public boolean isBuilding() {
        return building;
    }

    public boolean isPowered() {
        // Effective power needs the redstone block present and the manual shutdown off. tick
        // itself checks the raw powered flag, and canBuild checks both flags separately.
        return powered && !manuallyDisabled;
    }

    @Override
    public Component m_5446_() {
        return Component.m_237113_("Fabricator");
    }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int id, Inventory inv, Player player) {
        return new FabricatorMenu(id, inv, this);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, FabricatorBlockEntity be) {
        // Door and shutdown counters advance first, so a deferred start requested with the door
        // open can fire in the same tick the door finishes closing.
        be.updateDoorAndShutdown(level);

        FabricatorRuntimeEffects.tick(level, pos, be);

        // Power changes are pushed at once. Losing power on the server cancels a running build,
        // which returns the held ingredients to the inputs.
        boolean selectedPower = hasRedstoneBlockBelow(level, pos);
        if (selectedPower != be.powered) {
            be.powered = selectedPower;
            be.m_6596_();
            be.sync();
            if (!level.f_46443_ && !selectedPower && be.building) {
                be.stopBuild();
            }
        }

        // On the client only visuals run. Particles need both raw power and an active build, and
        // nothing below this branch runs on the client.
        if (level.f_46443_) {
            if (be.powered && be.building) {
                be.spawnBuildParticles(level, pos);
            }
            FabricatorLight.update(be);
            return;
        }

        // On the server, with no active build or no external power, nothing advances, but the
        // light is still refreshed.
        if (!be.building || !be.powered) {
            FabricatorLight.update(be);
            return;
        }

        // FabricatorStartDelay decides how far progress moves per tick. Completion is checked
        // against BUILD_TICKS here, so a progress of 120 or more ends the build on this tick.
        FabricatorStartDelay.advanceProgress(be);
        be.syncTicker++;

        if (be.progress >= BUILD_TICKS) {
            be.finishBuild();
        } else if (be.syncTicker >= 2) {
            be.syncTicker = 0;
            be.sync();
        }

        be.m_6596_();
        FabricatorLight.update(be);
    }

    /**
     * Compares the registry id of the block directly below with the redstone block id as a string.
     * A missing id also counts as unpowered.
     */
    private static boolean hasRedstoneBlockBelow(Level level, BlockPos self) {
        BlockPos below = new BlockPos(self.m_123341_(), self.m_123342_() - 1, self.m_123343_());
        try {
            ResourceLocation id = ForgeRegistries.BLOCKS.getKey(level.m_8055_(below).m_60734_());
            return id != null && "minecraft:redstone_block".equals(id.toString());
        } catch (Throwable ignored) {
            // Treat any lookup failure as unpowered.
            return false;
        }
    }

    /**
     * Rejected while output awaits collection, during a build, or for an index with no recipe. A
     * successful choice resets batches to 1 and clears progress and any pending result.
     */
    public boolean selectRecipe(int index) {
        if (hasPendingOutput()) return false;
        if (building) return false;
        if (FabricatorRecipeUtil.byIndex(this.f_58857_, index) == null) return false;
        this.selectedRecipe = index;
        this.craftBatches = 1;
        this.progress = 0;
        this.pendingResult = ItemStack.f_41583_;
        this.pendingOutputCount = 0;
        m_6596_();
        sync();
        return true;
    }

    /**
     * Steps the batch count by amount and clamps it to 1..maxCraftBatches; for example, 3 batches
     * and an amount of -5 give 1. Returns false when the clamp leaves the count unchanged, so a
     * request at a limit reports no change.
     */
    public boolean adjustCraftBatches(int amount) {
        if (building || f_58857_ == null || amount == 0) return false;
        FabricatorRecipeUtil.Entry entry = FabricatorRecipeUtil.byIndex(f_58857_, selectedRecipe);
        if (entry == null) return false;
        int clamped = Math.max(1, Math.min(maxCraftBatches(entry), craftBatches + amount));
        if (clamped == craftBatches) return false;
        craftBatches = clamped;
        m_6596_();
        sync();
        return true;
    }

    /**
     * Sets the batch count from a requested item count. The Fabricator crafts in
     * whole recipe batches, so this rounds up to the smallest batch count that
     * reaches or exceeds the requested item count.
     */
    public boolean setCraftQuantity(int requestedItems) {
        if (building || f_58857_ == null) return false;
        FabricatorRecipeUtil.Entry entry = FabricatorRecipeUtil.byIndex(f_58857_, selectedRecipe);
        if (entry == null || entry.result == null || entry.result.m_41619_()) return false;
        int clampedTarget = Math.max(1, Math.min(MAX_REQUESTED_OUTPUT, requestedItems));
        int outputPerBatch = Math.max(1, entry.result.m_41613_());
        // Ceiling division. For example, 10 items requested with a result of 4 per batch gives (10
        // + 3) / 4 = 3 batches, which produce 12 items. The count is then capped by
        // maxCraftBatches.
        int wantedBatches = Math.max(1, (clampedTarget + outputPerBatch - 1) / outputPerBatch);
        int clamped = Math.min(wantedBatches, maxCraftBatches(entry));
        // Unlike adjustCraftBatches, an unchanged count still reports success here.
        if (clamped == craftBatches) return true;
        craftBatches = clamped;
        m_6596_();
        sync();
        return true;
    }

    /**
     * Largest batch count whose output stays within MAX_REQUESTED_OUTPUT; a result of 64 per batch
     * allows 156 (9999 / 64). A missing or empty result allows 1.
     */
    private static int maxCraftBatches(FabricatorRecipeUtil.Entry entry) {
        if (entry == null || entry.result == null || entry.result.m_41619_()) return 1;
        return Math.max(1, MAX_REQUESTED_OUTPUT / Math.max(1, entry.result.m_41613_()));
    }

    /**
     * Total items for a run is the result count times the batches, each floored at 1, so 4 per
     * batch over 3 batches gives 12. It is 0 when there is no result.
     */
    private static int selectedOutputCount(FabricatorRecipeUtil.Entry entry, int batches) {
        if (entry == null || entry.result == null || entry.result.m_41619_()) return 0;
        return Math.max(1, entry.result.m_41613_()) * Math.max(1, batches);
    }

    /**
     * Runs startBuild's checks without moving any items. It requires no manual shutdown, no
     * uncollected output, raw power, no running build, a valid recipe, and enough matching inputs
     * for the clamped batch count.
     */
    public boolean canBuild() {
        if (manuallyDisabled) return false;
        if (hasPendingOutput()) return false;
        if (!powered || building || f_58857_ == null) return false;
        FabricatorRecipeUtil.Entry entry = FabricatorRecipeUtil.byIndex(f_58857_, selectedRecipe);
        if (entry == null) return false;
        // The stored count is clamped again against the current entry's limit, the same way
        // startBuild does it, so both compute the same usage.
        int batches = Math.max(1, Math.min(this.craftBatches, maxCraftBatches(entry)));
        int[] take = findIngredientUsage(entry.ingredients, batches);
        if (take == null) return false;
        return canStoreOutputAfterConsumption(entry.result, selectedOutputCount(entry, batches), take);
    }

    public boolean startBuild() {
        // While the door is open or still moving, the build is not started yet. Once the same
        // checks pass, the door is told to close and the start is deferred to
        // updateDoorAndShutdown.
        if (doorProgress > 0 || doorTargetOpen) {
            if (!canBuild()) return false;
            doorTargetOpen = false;
            autoStartAfterClose = true;
            m_6596_();
            sync();
            return true;
        }
        // Reached only with the door closed and not opening, which is also the path the deferred
        // start takes.
        autoStartAfterClose = false;
        if (!canBuild()) return false;
        FabricatorRecipeUtil.Entry entry = FabricatorRecipeUtil.byIndex(f_58857_, selectedRecipe);
        int batches = Math.max(1, Math.min(this.craftBatches, maxCraftBatches(entry)));
        int[] take = findIngredientUsage(entry.ingredients, batches);
        if (take == null) return false;
        // Cleared first so that the held mirror contains only this run's inputs.
        clearHeld();
        for (int i = 0; i < INPUT_SLOTS; i++) {
            if (take[i] <= 0) continue;
            ItemStack in = items.getStackInSlot(i);
            // Each held slot is set from the input stack and take[i] before the extraction, so a
            // refund or a finish works on the items taken from that same slot.
            heldIngredients.setStackInSlot(i, in.m_255036_(take[i]));
            items.extractItem(i, take[i], false);
        }
        pendingResult = entry.result.m_41777_();
        // pendingOutputCount holds the whole run's total, which may exceed one stack. Delivery
        // uses this count, not the template's own count.
        pendingOutputCount = selectedOutputCount(entry, batches);
        progress = 0;
        syncTicker = 0;
        building = true;
        m_6596_();
        sync();
        return true;
    }

    /**
     * Cancels a running build. Held inputs go back into the input slots, with any overflow
     * dropped, and the pending result and progress are cleared. Returns false when nothing is
     * building.
     */
    public boolean stopBuild() {
        if (!building) return false;
        refundHeldIngredients();
        pendingResult = ItemStack.f_41583_;
        pendingOutputCount = 0;
        progress = 0;
        syncTicker = 0;
        building = false;
        m_6596_();
        sync();
        return true;
    }

    /**
     * Completes a run on the server. Each held stack yields one crafting remainder per item, which
     * is inserted into the inputs or dropped, and the held stack is then cleared, so the consumed
     * ingredients are gone. For example, three held items that have a remainder give three
     * separate remainder inserts.
     */
    private void finishBuild() {
        for (int i = 0; i < INPUT_SLOTS; i++) {
            ItemStack held = heldIngredients.getStackInSlot(i);
            if (held.m_41619_()) continue;
            ItemStack remainder = craftingRemainder(held);
            int count = held.m_41613_();
            if (!remainder.m_41619_()) {
                for (int copy = 0; copy < count; copy++) insertRemainder(remainder.m_41777_());
            }
            heldIngredients.setStackInSlot(i, ItemStack.f_41583_);
        }
        // pendingResult and pendingOutputCount stay as startBuild set them; only the preview and
        // the build flags change.
        completePendingOutput();
    }

    private boolean canStoreOutputAfterConsumption(ItemStack result, int requestedCount, int[] take) {
        return true;
    }

    /**
     * Inserts requestedCount items of result into the output slot first and then the input slots,
     * at most one max-size stack per insert. Returns how many did not fit. For example, 100 items
     * with a max stack of 64 are offered as 64 and then 36.
     */
    private static int insertOutputItems(ItemStackHandler output, ItemStack result, int requestedCount) {
        int remaining = Math.max(0, requestedCount);
        if (remaining <= 0 || result == null || result.m_41619_()) return remaining;
        int maxStack = Math.max(1, result.m_41741_());
        // Slot 18 first, then the input slots in order.
        int[] order = new int[OUTPUT_SLOT + 1];
        order[0] = OUTPUT_SLOT;
        for (int i = 0; i < INPUT_SLOTS; i++) order[i + 1] = i;
        for (int slot : order) {
            while (remaining > 0) {
                int moveCount = Math.min(maxStack, remaining);
                ItemStack toInsert = result.m_41777_();
                toInsert.m_41764_(moveCount);
                ItemStack leftover = output.insertItem(slot, toInsert, false);
                int leftoverCount = leftover.m_41619_() ? 0 : leftover.m_41613_();
                int inserted = moveCount - leftoverCount;
                // When this slot accepts nothing it cannot take the item, so the next slot is
                // tried.
                if (inserted <= 0) break;
                remaining -= inserted;
                // The slot is full; move on to the next one.
                if (leftoverCount > 0) break;
            }
            if (remaining <= 0) break;
        }
        return remaining;
    }

    /**
     * Drops requestedCount items in max-size stacks at the block's center, 0.8 above its base.
     * With no level, nothing is dropped.
     */
    private void dropOutputStacks(ItemStack result, int requestedCount) {
        int remaining = Math.max(0, requestedCount);
        int maxStack = Math.max(1, result.m_41741_());
        while (remaining > 0 && f_58857_ != null) {
            int moveCount = Math.min(maxStack, remaining);
            ItemStack toDrop = result.m_41777_();
            toDrop.m_41764_(moveCount);
            Containers.m_18992_(f_58857_, f_58858_.m_123341_() + 0.5D, f_58858_.m_123342_() + 0.80D, f_58858_.m_123343_() + 0.5D, toDrop);
            remaining -= moveCount;
        }
    }

    private void clearHeld() {
        for (int i = 0; i < INPUT_SLOTS; i++) heldIngredients.setStackInSlot(i, ItemStack.f_41583_);
    }

    /**
     * Returns each held stack to the inputs in slot order and drops whatever does not fit above
     * the block. The held slot is emptied either way.
     */
    private void refundHeldIngredients() {
        for (int i = 0; i < INPUT_SLOTS; i++) {
            ItemStack held = heldIngredients.getStackInSlot(i);
            if (held.m_41619_()) continue;
            ItemStack left = insertIntoInputs(held.m_41777_());
            if (!left.m_41619_() && f_58857_ != null) {
                Containers.m_18992_(f_58857_, f_58858_.m_123341_() + 0.5D, f_58858_.m_123342_() + 0.80D, f_58858_.m_123343_() + 0.5D, left);
            }
            heldIngredients.setStackInSlot(i, ItemStack.f_41583_);
        }
    }

    /**
     * Offers the stack to input slots 0 to 17 in order, carrying the leftover forward and stopping
     * once nothing is left. The returned stack is the part no slot accepted.
     */
    private ItemStack insertIntoInputs(ItemStack stack) {
        ItemStack rest = stack;
        for (int i = 0; i < INPUT_SLOTS && !rest.m_41619_(); i++) rest = items.insertItem(i, rest, false);
        return rest;
    }

    private void insertRemainder(ItemStack stack) {
        ItemStack left = insertIntoInputs(stack);
        if (!left.m_41619_() && f_58857_ != null) {
            Containers.m_18992_(f_58857_, f_58858_.m_123341_() + 0.5D, f_58858_.m_123342_() + 0.80D, f_58858_.m_123343_() + 0.5D, left);
        }
    }

    /**
     * Looks up the two remainder methods by name on the stack's class. It returns the produced
     * stack only when the first method reports true.
     */
    private static ItemStack craftingRemainder(ItemStack stack) {
        // Looked up reflectively; any failure yields an empty remainder.
        try {
            Method has = stack.getClass().getMethod("hasCraftingRemainingItem");
            if (Boolean.TRUE.equals(has.invoke(stack))) {
                Method get = stack.getClass().getMethod("getCraftingRemainingItem");
                Object out = get.invoke(stack);
                if (out instanceof ItemStack rem) return rem;
            }
        } catch (Throwable ignored) {
        }
        return ItemStack.f_41583_;
    }

    /**
     * Max-flow matching of recipe ingredients to input slots. Returns how many items
     * to take from each input slot, or null if the slots cannot cover the recipe.
     */
    private int[] findIngredientUsage(List<Ingredient> ingredients, int batches) {
        // Each ingredient must be matched need times, once per batch. A null or empty list needs
        // nothing, so every slot takes 0.
        int need = Math.max(1, batches);
        if (ingredients == null || ingredients.isEmpty()) return new int[INPUT_SLOTS];
        int recipeCount = ingredients.size();
        // Node layout: 0 is the source, 1..recipeCount are the ingredients, the next 18 are the
        // input slots, and the last is the sink. Source-to-ingredient and
        // ingredient-to-matching-slot edges carry need, and slot-to-sink edges carry the slot's
        // item count. A slot can therefore serve several ingredients only up to its count.
        int source = 0;
        int recipeBase = 1;
        int itemBase = recipeBase + recipeCount;
        int sink = itemBase + INPUT_SLOTS;
        int nodes = sink + 1;
        int[][] cap = new int[nodes][nodes];
        int[] available = new int[INPUT_SLOTS];

        for (int r = 0; r < recipeCount; r++) {
            cap[source][recipeBase + r] = need;
            Ingredient ing = ingredients.get(r);
            for (int slot = 0; slot < INPUT_SLOTS; slot++) {
                ItemStack stack = items.getStackInSlot(slot);
                if (!stack.m_41619_() && ing.test(stack)) cap[recipeBase + r][itemBase + slot] = need;
            }
        }
        for (int slot = 0; slot < INPUT_SLOTS; slot++) {
            available[slot] = items.getStackInSlot(slot).m_41613_();
            cap[itemBase + slot][sink] = available[slot];
        }

        // Full coverage means a flow equal to ingredients times batches. Each pass finds a
        // shortest augmenting path by breadth-first search over the residual capacities and pushes
        // the path's bottleneck. It adds the same amount to the reverse edges so later paths can
        // reroute earlier choices.
        int target = recipeCount * need;
        int flow = 0;
        int[] parent = new int[nodes];
        while (flow < target) {
            Arrays.fill(parent, -1);
            parent[source] = source;
            ArrayDeque<Integer> queue = new ArrayDeque<>();
            queue.add(source);
            while (!queue.isEmpty() && parent[sink] < 0) {
                int at = queue.removeFirst();
                for (int next = 0; next < nodes; next++) {
                    if (parent[next] < 0 && cap[at][next] > 0) {
                        parent[next] = at;
                        queue.addLast(next);
                        // Stops scanning this node once the sink is reached; the outer loop
                        // condition then ends the search.
                        if (next == sink) break;
                    }
                }
            }
            if (parent[sink] < 0) break;
            int add = target - flow;
            for (int node = sink; node != source; node = parent[node]) add = Math.min(add, cap[parent[node]][node]);
            for (int node = sink; node != source; node = parent[node]) {
                int prev = parent[node];
                cap[prev][node] -= add;
                cap[node][prev] += add;
            }
            flow += add;
        }
        // When no augmenting path is left and the target is unmet, the inputs cannot cover every
        // ingredient.
        if (flow < target) return null;

        // What each slot gives is its count minus the residual capacity left on its sink edge. For
        // example, take one ingredient, 2 batches, and slots 0 and 1 each holding one matching
        // item. The first path fills slot 0's edge and the second goes through slot 1, so each
        // slot takes 1.
        int[] take = new int[INPUT_SLOTS];
        for (int slot = 0; slot < INPUT_SLOTS; slot++) {
            take[slot] = available[slot] - cap[itemBase + slot][sink];
        }
        return take;
    }

    /**
     * Sums the counts of all input stacks that match ing. A stack is counted in full even if
     * another ingredient would also claim it, so this is not the allocation findIngredientUsage
     * makes.
     */
    public int countMatching(Ingredient ing) {
        int count = 0;
        for (int i = 0; i < INPUT_SLOTS; i++) {
            ItemStack stack = items.getStackInSlot(i);
            if (!stack.m_41619_() && ing.test(stack)) count += stack.m_41613_();
        }
        return count;
    }

    /**
     * Runs on the server only. It drops every input and held stack at the block's center and, when
     * no build is running, drops the uncollected output in stacks. It then clears the preview and
     * all build state. During a build, the held inputs come back instead of the result.
     */
    public void dropContents(Level level, BlockPos pos) {
        if (level.f_46443_) return;
        for (int i = 0; i < INPUT_SLOTS; i++) {
            ItemStack stack = items.getStackInSlot(i);
            if (!stack.m_41619_()) {
                Containers.m_18992_(level, pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D, stack);
                items.setStackInSlot(i, ItemStack.f_41583_);
            }
        }
        for (int i = 0; i < heldIngredients.getSlots(); i++) {
            ItemStack stack = heldIngredients.getStackInSlot(i);
            if (!stack.m_41619_()) {
                Containers.m_18992_(level, pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D, stack);
                heldIngredients.setStackInSlot(i, ItemStack.f_41583_);
            }
        }
        if (!building && hasPendingOutput()) {
            dropOutputStacks(pendingResult, pendingOutputCount);
        }
        items.setStackInSlot(OUTPUT_SLOT, ItemStack.f_41583_);
        pendingResult = ItemStack.f_41583_;
        pendingOutputCount = 0;
        building = false;
        progress = 0;
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128365_("Inventory", items.serializeNBT());
        tag.m_128365_("HeldIngredients", heldIngredients.serializeNBT());
        tag.m_128405_("SelectedRecipe", selectedRecipe);
        tag.m_128405_("CraftBatches", craftBatches);
        tag.m_128405_("Progress", progress);
        tag.m_128379_("Building", building);
        tag.m_128379_("Powered", powered);
        if (!pendingResult.m_41619_()) tag.m_128365_("PendingResult", pendingResult.m_41739_(new CompoundTag()));
        tag.m_128405_("PendingOutputCount", pendingOutputCount);
        tag.m_128405_("DoorProgress", doorProgress);
        tag.m_128379_("DoorTargetOpen", doorTargetOpen);
        tag.m_128379_("ManuallyDisabled", manuallyDisabled);
        tag.m_128405_("ShutdownProgress", shutdownProgress);
        tag.m_128379_("AutoOutput", autoOutputEnabled);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Inventories are replaced only when their keys exist. The tag from m_5995_ carries
        // neither, so applying it on the client leaves the slots as they are, apart from the
        // preview handled below.
        if (tag.m_128425_("Inventory", 10)) items.deserializeNBT(tag.m_128469_("Inventory"));
        if (tag.m_128425_("HeldIngredients", 10)) heldIngredients.deserializeNBT(tag.m_128469_("HeldIngredients"));
        selectedRecipe = tag.m_128451_("SelectedRecipe");
        // A missing or non-positive batch count falls back to 1.
        craftBatches = Math.max(1, tag.m_128425_("CraftBatches", 3) ? tag.m_128451_("CraftBatches") : 1);
        progress = tag.m_128451_("Progress");
        building = tag.m_128471_("Building");
        powered = tag.m_128471_("Powered");
        pendingResult = tag.m_128425_("PendingResult", 10) ? ItemStack.m_41712_(tag.m_128469_("PendingResult")) : ItemStack.f_41583_;
        pendingOutputCount = Math.max(0, tag.m_128425_("PendingOutputCount", 3) ? tag.m_128451_("PendingOutputCount") : 0);
        // DisplayOutput is present only in the tag from m_5995_. With a tag from m_183515_ on the
        // server, the output slot keeps what Inventory restored.
        if (tag.m_128425_("DisplayOutput", 10)) {
            ItemStack output = ItemStack.m_41712_(tag.m_128469_("DisplayOutput"));
            items.setStackInSlot(OUTPUT_SLOT, output);
        } else if (f_58857_ != null && f_58857_.f_46443_) {
            // On the client, a snapshot without a display output clears the preview slot.
            items.setStackInSlot(OUTPUT_SLOT, ItemStack.f_41583_);
        }
        doorProgress = tag.m_128451_("DoorProgress");
        // The previous values are set equal to the loaded ones, so interpolation starts from rest
        // instead of sweeping from an old value.
        prevDoorProgress = doorProgress;
        doorTargetOpen = tag.m_128471_("DoorTargetOpen");
        manuallyDisabled = tag.m_128471_("ManuallyDisabled");
        shutdownProgress = tag.m_128451_("ShutdownProgress");
        prevShutdownProgress = shutdownProgress;
        // A deferred start is never carried over by this reader.
        autoStartAfterClose = false;
        autoOutputEnabled = tag.m_128471_("AutoOutput");
    }

    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = super.m_5995_();
        tag.m_128405_("SelectedRecipe", selectedRecipe);
        tag.m_128405_("CraftBatches", craftBatches);
        tag.m_128405_("Progress", progress);
        tag.m_128379_("Building", building);
        tag.m_128379_("Powered", powered);
        ItemStack displayOutput = items.getStackInSlot(OUTPUT_SLOT);
        if (!displayOutput.m_41619_()) tag.m_128365_("DisplayOutput", displayOutput.m_41739_(new CompoundTag()));
        tag.m_128405_("DoorProgress", doorProgress);
        tag.m_128379_("DoorTargetOpen", doorTargetOpen);
        tag.m_128379_("ManuallyDisabled", manuallyDisabled);
        tag.m_128405_("ShutdownProgress", shutdownProgress);
        tag.m_128405_("PendingOutputCount", pendingOutputCount);
        if (!pendingResult.m_41619_()) tag.m_128365_("PendingResult", pendingResult.m_41739_(new CompoundTag()));
        tag.m_128379_("AutoOutput", autoOutputEnabled);
        return tag;
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return getUpdatePacket();
    }

    @Override
    public void handleUpdateTag(CompoundTag tag) {
        // Client updates reuse the same reader as saved data, so both tag layouts must stay
        // readable by m_142466_.
        m_142466_(tag);
    }

    /**
     * Only the server issues the block update; on the client or without a level this does nothing.
     * Callers call m_6596_ before it.
     */
    public void sync() {
        if (f_58857_ != null && !f_58857_.f_46443_) {
            BlockState state = f_58857_.m_8055_(f_58858_);
            f_58857_.m_7260_(f_58858_, state, state, 3);
        }
    }

    private void spawnBuildParticles(Level level, BlockPos pos) {
        // Client-side build particles: laser beams and vent smoke.
        float visualTick = progress / 20.0F;
        // The fraction of the build that is done, 0 at the start and 1 at BUILD_TICKS.
        double buildFraction = Math.max(0.0D, Math.min(1.0D, progress / (double) BUILD_TICKS));

        for (int laser = 4; laser <= 3; laser++) {
            double[] launch = laserTip(laser, visualTick);
            double[] target = laserBuildTarget(laser, visualTick, buildFraction);
            launch = rotateByFacing(launch, m_58900_());
            target = rotateByFacing(target, m_58900_());
            double sx = pos.m_123341_() + launch[0], sy = pos.m_123342_() + launch[1], sz = pos.m_123343_() + launch[2];
            double tx = pos.m_123341_() + target[0], ty = pos.m_123342_() + target[1], tz = pos.m_123343_() + target[2];
            int steps = 24;
            for (int i = 0; i <= steps; i++) {
                double k = i / (double) steps;
                level.m_7106_(LASER_DUST,
                        sx + (tx - sx) * k,
                        sy + (ty - sy) * k,
                        sz + (tz - sz) * k,
                        0.0D, 0.0D, 0.0D);
            }
        }

        // Smoke appears on progress values divisible by 4. It comes from three vents at local x
        // 0.32, 0.50 and 0.68, rotated to the block's facing, and drifts slowly upward.
        if ((progress & 3) == 0) {
            ParticleOptions smoke = smokeParticle();
            if (smoke != null) {
                for (int i = 0; i < 3; i++) {
                    double[] p = rotateByFacing(new double[]{0.32D + i * 0.18D, 0.32D, 0.03D}, m_58900_());
                    level.m_7106_(smoke, pos.m_123341_() + p[0], pos.m_123342_() + p[1], pos.m_123343_() + p[2], 0.0D, 0.015D, 0.0D);
                }
            }
        }
    }

    private static ParticleOptions smokeParticle() {
        return ParticleTypes.f_123762_;
    }

    /**
     * Point where the given laser's beam reaches the build height for the given progress,
     * clamped to the inner area of the block.
     */
    public static double[] laserBuildTarget(int laser, float visualTick, double progress) {
        double[] tip = laserTip(laser, visualTick);
        float[] rot = laserRotation(laser, visualTick);
        double x = Math.toRadians(rot[0]);
        double y = Math.toRadians(rot[1]);
        double dx = Math.cos(x) * Math.sin(y);
        double dy = -Math.cos(x) * Math.cos(y);
        double dz = -Math.sin(x);
        // The target height rises linearly from 0.71 to 1.17 as progress goes from 0 to 1. The
        // beam direction comes from the laser's rotation, and t is the distance along it from the
        // tip to that height. A nearly horizontal beam uses t = 0, which keeps the tip's x and z.
        double targetY = 0.71D + Math.max(0.0D, Math.min(1.0D, progress)) * 0.46D;
        double t = Math.abs(dy) < 0.00001D ? 0.0D : (targetY - tip[1]) / dy;
        // x and z stay within 0.18..0.82, so the point never leaves the inner area.
        double targetX = Math.max(0.18D, Math.min(0.82D, tip[0] + dx * t));
        double targetZ = Math.max(0.18D, Math.min(0.82D, tip[2] + dz * t));
        return new double[]{targetX, targetY, targetZ};
    }

    /**
     * Tip position of the given laser after applying its current rotation around its pivot.
     */
    public static double[] laserTip(int laser, float visualTick) {
        double x, y = 1.8D, z;
        double ex, ey, ez;
        // Each laser has a pivot at (x, 1.8, z) and a resting tip at (ex, ey, ez). Laser numbers
        // other than 1 and 2 use the third set.
        if (laser == 1) {
            x = 0.4125D; z = 0.15625D;
            ex = 0.503125D; ey = 1.671875D; ez = 0.253125D;
        } else if (laser == 2) {
            x = 0.225D; z = 0.53125D;
            ex = 0.315625D; ey = 1.671875D; ez = 0.628125D;
        } else {
            x = 0.600D; z = 0.53125D;
            ex = 0.690625D; ey = 1.671875D; ez = 0.628125D;
        }

        float[] rot = laserRotation(laser, visualTick);
        double xRot = Math.toRadians(rot[0]);
        double yFlat = Math.toRadians(rot[1]);
        // The tip's offset from the pivot is turned in the y-z plane by the first angle, then in
        // the x-y plane by the second, and added back to the pivot.
        double tx = ex - x, ty = ey - y, tz = ez - z;
        double y1 = ty * Math.cos(xRot) - tz * Math.sin(xRot);
        double z1 = ty * Math.sin(xRot) + tz * Math.cos(xRot);
        double x1 = tx;
        tx = x1 * Math.cos(yFlat) - y1 * Math.sin(yFlat);
        ty = x1 * Math.sin(yFlat) + y1 * Math.cos(yFlat);
        tz = z1;
        return new double[]{x + tx, y + ty, z + tz};
    }

    /**
     * Keyframed angle pairs: seven points form six segments of one visual tick each, interpolated
     * linearly. For example, laser 1 at 1.5 is halfway from (-17.5, 0) to (0, 0), giving (-8.75,
     * 0). Values of 6 or more give (0, 0), and negative values clamp to the first keyframe.
     */
    public static float[] laserRotation(int laser, float visualTick) {
        if (visualTick < 0.0F) visualTick = 0.0F;
        if (visualTick > 6.0F) visualTick = 6.0F;
        int segment = (int) Math.floor(visualTick);
        if (segment >= 6) return new float[]{0.0F, 0.0F};
        float frac = visualTick - segment;
        float[][] points;
        if (laser == 1) {
            points = new float[][]{{0.0F, 0.0F}, {-17.5F, 0.0F}, {0.0F, 0.0F}, {0.0F, 17.5F}, {0.0F, 0.0F}, {0.0F, -17.5F}, {0.0F, 0.0F}};
        } else if (laser == 2) {
            points = new float[][]{{0.0F, 0.0F}, {0.0F, 17.5F}, {0.0F, 0.0F}, {17.5F, 0.0F}, {0.0F, 0.0F}, {0.0F, 17.5F}, {0.0F, 0.0F}};
        } else {
            points = new float[][]{{0.0F, 0.0F}, {0.0F, -17.5F}, {0.0F, 0.0F}, {17.5F, 0.0F}, {0.0F, 0.0F}, {0.0F, -17.5F}, {0.0F, 0.0F}};
        }
        return new float[]{
                points[segment][0] + (points[segment + 1][0] - points[segment][0]) * frac,
                points[segment][1] + (points[segment + 1][1] - points[segment][1]) * frac
        };
    }

    /**
     * Rotates a north-facing local point around the block's vertical center line. For example,
     * facing east, (0.8, y, 0.5) becomes (0.5, y, 0.8). For north and any other facing, the same
     * array is returned unchanged.
     */
    public static double[] rotateByFacing(double[] localPos, BlockState state) {
        Direction facing = state.m_61143_(FabricatorBlock.FACING);
        double lx = localPos[0] - 0.5D;
        double lz = localPos[2] - 0.5D;
        double x;
        double z;
        if (facing == Direction.EAST) { x = -lz; z = lx; }
        else if (facing == Direction.SOUTH) { x = -lx; z = -lz; }
        else if (facing == Direction.WEST) { x = lz; z = -lx; }
        else { return localPos; }
        return new double[]{0.5D + x, localPos[1], 0.5D + z};
    }

    // === Door / Shutdown animation accessors ===

    public boolean isManuallyDisabled() {
        return manuallyDisabled;
    }

    public boolean isDoorOpen() {
        return doorProgress >= 20;
    }

    public boolean isDoorClosed() {
        return doorProgress <= 0;
    }

    /**
     * Active while building, or while a start waits for the door to close.
     */
    public boolean isStartActive() {
        return building || autoStartAfterClose;
    }

    public boolean hasPendingOutput() {
        return pendingOutputCount > 0 && !pendingResult.m_41619_();
    }

    /**
     * Interpolates between last tick's and this tick's door counter and scales the result to 0..1.
     * For example, 10 then 11 at a partial tick of 0.5 gives 10.5 / 20 = 0.525.
     */
    public float getDoorAnimation(float partialTick) {
        float p = prevDoorProgress + (doorProgress - prevDoorProgress) * partialTick;
        return p / 20.0F;
    }

    /**
     * Applies the same interpolation to the shutdown counter, divides by 10 and caps at 1, so the
     * result is full once the counter reaches 10 of its 40 steps.
     */
    public float getShutdownAnimation(float partialTick) {
        float value = (prevShutdownProgress + (shutdownProgress - prevShutdownProgress) * partialTick) / 10.0F;
        return Math.min(value, 1.0F);
    }

    /**
     * Requires a fully open door, no running build and pending output. Items are offered in
     * max-size stacks, and actuallyMoved is read from how much of toAdd is left after the call.
     * Delivery stops at the first stack that does not fully fit. For example, 100 pending with a
     * max of 64 and room for 20 leaves 80 pending.
     */
    public boolean collectOutput(Player player) {
        if (player == null || !isDoorOpen() || building || !hasPendingOutput()) return false;
        int remaining = pendingOutputCount;
        int delivered = 0;
        int maxStack = Math.max(1, pendingResult.m_41741_());
        while (remaining > 0) {
            int moveAmount = Math.min(maxStack, remaining);
            ItemStack toAdd = pendingResult.m_41777_();
            toAdd.m_41764_(moveAmount);
            player.m_150109_().m_36054_(toAdd);
            int actuallyMoved = moveAmount - toAdd.m_41613_();
            if (actuallyMoved <= 0) break;
            remaining -= actuallyMoved;
            delivered += actuallyMoved;
            if (actuallyMoved < moveAmount) break;
        }
        // When nothing is delivered, the state is left untouched and the method reports failure.
        if (delivered <= 0) return false;
        pendingOutputCount = remaining;
        if (pendingOutputCount <= 0) {
            pendingOutputCount = 0;
            pendingResult = ItemStack.f_41583_;
            items.setStackInSlot(OUTPUT_SLOT, ItemStack.f_41583_);
        } else {
            ItemStack display = pendingResult.m_41777_();
            display.m_41764_(1);
            items.setStackInSlot(OUTPUT_SLOT, display);
        }
        m_6596_();
        sync();
        return true;
    }

    /**
     * While output is pending, the preview slot gets a single item of the result; otherwise it is
     * cleared. The build flags reset either way.
     */
    private void completePendingOutput() {
        if (hasPendingOutput()) {
            ItemStack display = pendingResult.m_41777_();
            display.m_41764_(1);
            items.setStackInSlot(OUTPUT_SLOT, display);
        } else {
            items.setStackInSlot(OUTPUT_SLOT, ItemStack.f_41583_);
        }
        progress = 0;
        syncTicker = 0;
        building = false;
        m_6596_();
        sync();
    }

    /**
     * Called at the start of every tick on both sides. Each counter moves one step toward its
     * target, the door between 0 and 20 and the shutdown between 0 and 40, with the previous
     * values kept for interpolation.
     */
    private void updateDoorAndShutdown(Level level) {
        prevDoorProgress = doorProgress;
        if (doorTargetOpen) {
            if (doorProgress < 20) doorProgress++;
        } else {
            if (doorProgress > 0) doorProgress--;
        }
        prevShutdownProgress = shutdownProgress;
        if (manuallyDisabled) {
            if (shutdownProgress < 40) shutdownProgress++;
        } else {
            if (shutdownProgress > 0) shutdownProgress--;
        }
        // Mark dirty while either animation is moving
        if (doorProgress != prevDoorProgress || shutdownProgress != prevShutdownProgress) {
            m_6596_();
        }

        // On the server, once the door has fully closed, startBuild runs again. It clears
        // autoStartAfterClose and then either starts or returns false if the checks no longer
        // pass.
        if (!level.f_46443_ && autoStartAfterClose && !doorTargetOpen && doorProgress <= 0) {
            startBuild();
        }
    }

    /**
     * Interpolates the shutdown counter and scales it to 0..1 over its 40 steps. The result and
     * the raw power flag are passed to FabricatorRuntimeEffects.gateBlackout.
     */
    public float getGlassTintAnimation(float partialTick) {
        float p = prevShutdownProgress + (shutdownProgress - prevShutdownProgress) * partialTick;
        float base = p / 40.0F;
        return FabricatorRuntimeEffects.gateBlackout(base, powered);
    }

    // === Door control methods ===

    public boolean openDoorOnly() {
        // Opens without the building and shutdown checks that toggleDoor makes, and cancels any
        // deferred start.
        doorTargetOpen = true;
        autoStartAfterClose = false;
        m_6596_();
        sync();
        return true;
    }

    public boolean closeDoorFromOnButton() {
        // Closing here also cancels a deferred start, so a start requested while the door was open
        // does not run after this close.
        doorTargetOpen = false;
        autoStartAfterClose = false;
        m_6596_();
        sync();
        return true;
    }

    /** True when a redstone block below powers the Fabricator, regardless of manual shutdown. */
    public boolean hasExternalPower() {
        return powered;
    }

    public boolean isAutoOutputEnabled() {
        return autoOutputEnabled;
    }

    public boolean toggleAutoOutput() {
        // Refused while unpowered or manually disabled. The flag is only stored and synced here.
        if (!isPowered()) return false;
        autoOutputEnabled = !autoOutputEnabled;
        m_6596_();
        sync();
        return true;
    }

    /** Moves the pending result into the input slots and drops whatever does not fit in front of the Fabricator. */
    public boolean routePendingOutput() {
        // Runs on the server only. Each pass takes up to one max-size stack, fills the input slots
        // in order, and drops the rest 0.65 blocks out on the facing side. Stored plus dropped
        // always equals the pass amount. For example, 130 pending with a max of 64 and room for 70
        // stores 64, then stores 6 and drops 58, then drops the last 2.
        if (f_58857_ == null || f_58857_.f_46443_ || !hasPendingOutput()) return false;
        int remaining = pendingOutputCount;
        int maxStack = Math.max(1, pendingResult.m_41741_());
        while (remaining > 0) {
            int amount = Math.min(maxStack, remaining);
            ItemStack stack = pendingResult.m_41777_();
            stack.m_41764_(amount);
            for (int slot = 0; slot < INPUT_SLOTS && !stack.m_41619_(); slot++) {
                stack = items.insertItem(slot, stack, false);
            }
            int stored = stack.m_41619_() ? amount : amount - stack.m_41613_();
            remaining -= stored;
            if (!stack.m_41619_()) {
                Direction dir = m_58900_().m_61143_(FabricatorBlock.FACING);
                double ox = 0.0D, oz = 0.0D;
                if (dir == Direction.NORTH) oz = -0.65D;
                else if (dir == Direction.SOUTH) oz = 0.65D;
                else if (dir == Direction.WEST) ox = -0.65D;
                else if (dir == Direction.EAST) ox = 0.65D;
                // Counted before the drop, which splits the stack down to nothing.
                int dropped = stack.m_41613_();
                Containers.m_18992_(f_58857_, f_58858_.m_123341_() + 0.5D + ox, f_58858_.m_123342_() + 0.78D, f_58858_.m_123343_() + 0.5D + oz, stack);
                remaining -= dropped;
            }
        }
        // All pending output has now been stored or dropped, so the output state and the preview
        // are cleared.
        pendingOutputCount = 0;
        pendingResult = ItemStack.f_41583_;
        items.setStackInSlot(OUTPUT_SLOT, ItemStack.f_41583_);
        m_6596_();
        sync();
        return true;
    }

    public boolean toggleDoor() {
        // Refused during a build or a manual shutdown. Opening cancels a deferred start, while
        // closing keeps it.
        if (building || manuallyDisabled) return false;
        doorTargetOpen = !doorTargetOpen;
        if (doorTargetOpen) autoStartAfterClose = false;
        m_6596_();
        sync();
        return true;
    }

    public boolean toggleManualDisabled() {
        // Disabling closes the door, cancels any deferred start, and cancels a running build with
        // a refund; enabling only clears the flag. The light is refreshed at once rather than on
        // the next tick.
        manuallyDisabled = !manuallyDisabled;
        if (manuallyDisabled) {
            autoStartAfterClose = false;
            doorTargetOpen = false;
            if (building) {
                stopBuild();
            }
        }
        m_6596_();
        sync();
        FabricatorLight.update(this);
        return true;
    }
}
