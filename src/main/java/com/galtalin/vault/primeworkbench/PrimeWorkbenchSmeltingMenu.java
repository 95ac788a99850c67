/*
 * Runs a furnace-like smelting station whose progress advances only in tickSmelting, which is
 * called from a menu's m_38946_. Slots live in a WorkbenchFurnaceBlockEntity and the four progress
 * values live in a DataHolder. Both are kept per position in a SmeltingData that is saved with the
 * level, so every menu opened at one position works on the same stacks and numbers. The public
 * constructor fetches both through getContainer and getData. tickSmelting then burns fuel, counts
 * cook steps and calls finishSmelt, whose output is a smelting recipe's result with its count
 * doubled. Fuel times come from the furnace fuel map or, failing that, from a name match.
 */
package com.galtalin.vault.primeworkbench;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.FurnaceMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.FurnaceBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;

public final class PrimeWorkbenchSmeltingMenu extends FurnaceMenu {
    private static final int SLOT_INPUT = 0;
    private static final int SLOT_FUEL = 1;
    private static final int SLOT_OUTPUT = 2;

    /**
     * Indices into the shared four-int array, in the order DataHandler hands them to FurnaceMenu.
     */
    private static final int DATA_BURN_TIME = 0;
    private static final int DATA_BURN_DURATION = 1;
    private static final int DATA_COOK_TIME = 2;
    private static final int DATA_COOK_TOTAL = 3;

    /**
     * Cook steps per item, and the value that is written back into DATA_COOK_TOTAL on every step.
     */
    private static final int COOK_TOTAL = 100;

    /** Name of the level's saved data (SmeltingData) that holds the state of every position. */
    private static final String DATA_NAME = "prime_workbench_smelting";

    private final Level level;
    private final AbstractFurnaceBlockEntity container;
    /**
     * Same array as holder.values, so writes here are what DataHandler reports.
     */
    private final int[] data;
    /**
     * Kept for its lastTick, which belongs to the position rather than to one menu.
     */
    private final DataHolder holder;

    public PrimeWorkbenchSmeltingMenu(int containerId, Inventory inventory, Level level, BlockPos pos) {
        // Both lookups go through saved(level), so the slots and the values come from the same
        // SmeltingData.
        this(containerId, inventory, getContainer(level, pos), getData(level, pos), level);
    }

    private PrimeWorkbenchSmeltingMenu(
            int containerId,
            Inventory inventory,
            AbstractFurnaceBlockEntity container,
            DataHolder holder,
            Level level
    ) {
        super(containerId, inventory, container, holder.containerData);
        this.level = level;
        this.container = container;
        this.data = holder.values;
        this.holder = holder;
        this.data[DATA_COOK_TOTAL] = COOK_TOTAL;
    }

    @Override
    public boolean m_6875_(Player player) {
        // Returns true for every player and position.
        return true;
    }

    @Override
    public void m_38946_() {
        // Stepping before the superclass call means super.m_38946_ sees values that already
        // include this step.
        tickSmelting();
        super.m_38946_();
    }

    private void tickSmelting() {
        if (level == null || level.f_46443_) return;

        // Shared state advances at most once per game tick, however many menus are open.
        long gameTime = level.m_46467_();
        // lastTick starts at Long.MIN_VALUE, so the first call for a position always runs, while a
        // second menu at that position in the same tick returns here.
        if (holder.lastTick == gameTime) return;
        holder.lastTick = gameTime;
        // This step's changes to data are saved with the level.
        saved(level).m_77762_();

        ItemStack input = container.m_8020_(SLOT_INPUT);
        ItemStack fuel = container.m_8020_(SLOT_FUEL);

        // result is already doubled by getSmeltingResult, so canSmelt checks for room for the
        // doubled count.
        ItemStack result = getSmeltingResult(input);
        boolean smeltable = canSmelt(input, result);

        int burnTime = data[DATA_BURN_TIME];

        // New fuel is taken only once the last burn is over and the input can be smelted into the
        // output, so fuel is not spent on an empty or blocked input; a fuel time of 0 leaves the
        // stack untouched.
        if (burnTime <= 0 && smeltable && !isEmpty(fuel)) {
            int fuelTime = getFuelTime(fuel);

            if (fuelTime > 0) {
                // Example: a fuel time of 1600 sets both values to 1600, and the decrement below
                // lowers the burn time to 1599 in this same step.
                data[DATA_BURN_TIME] = fuelTime;
                data[DATA_BURN_DURATION] = fuelTime;
                data[DATA_COOK_TOTAL] = COOK_TOTAL;

                burnTime = fuelTime;
                Item fuelItem = fuel.m_41720_();
                fuel.m_41774_(1);
                // Only when the last item of the stack is used does the slot get one item of
                // whatever m_41469_ returns, if that is not null.
                if (fuel.m_41619_()) {
                    Item remainder = fuelItem.m_41469_();
                    if (remainder != null) container.m_6836_(SLOT_FUEL, new ItemStack(remainder));
                }
                container.m_6596_();
            }
        }

        // Uses the local burnTime, so with 1 left this step still cooks and data then holds 0.
        if (burnTime > 0) {
            data[DATA_BURN_TIME] = burnTime - 1;
        }

        // Cooking needs both fuel burning at the start of this step and a smeltable input;
        // otherwise the else branch drops progress to 0, so an interrupted item starts over.
        if (burnTime > 0 && smeltable) {
            int cookTime = data[DATA_COOK_TIME] + 1;

            // With COOK_TOTAL at 100, cookTime reaches 1 to 99 over the first 99 steps, and the
            // 100th step reaches 100, finishes one item and resets progress to 0.
            if (cookTime >= COOK_TOTAL) {
                finishSmelt(result);
                data[DATA_COOK_TIME] = 0;
                data[DATA_COOK_TOTAL] = COOK_TOTAL;
                container.m_6596_();
            } else {
                data[DATA_COOK_TIME] = cookTime;
                data[DATA_COOK_TOTAL] = COOK_TOTAL;
            }
        } else {
            data[DATA_COOK_TIME] = 0;
            data[DATA_COOK_TOTAL] = COOK_TOTAL;
        }
    }

    /**
     * True only when the input has a recipe result and the output slot is empty or holds the same
     * item with room for the whole result.
     */
    private boolean canSmelt(ItemStack input, ItemStack result) {
        if (isEmpty(input) || isEmpty(result)) return false;

        ItemStack output = container.m_8020_(SLOT_OUTPUT);
        if (isEmpty(output)) return true;

        if (!sameItem(output, result)) return false;

        // Example: with output 62, result 2 and both maximums at 64, 64 <= 64 passes; with output
        // 63, 65 fails.
        return output.m_41613_() + result.m_41613_() <= Math.min(output.m_41741_(), result.m_41741_());
    }

    /**
     * Re-reads the input slot and relies on canSmelt having passed in the same step: an empty
     * output gets a copy of result, a matching output grows by result's count, and then one input
     * item is used.
     */
    private void finishSmelt(ItemStack result) {
        ItemStack input = container.m_8020_(SLOT_INPUT);
        if (isEmpty(input) || isEmpty(result)) return;

        ItemStack output = container.m_8020_(SLOT_OUTPUT);
        if (isEmpty(output)) {
            container.m_6836_(SLOT_OUTPUT, result.m_41777_());
        } else if (sameItem(output, result)) {
            output.m_41769_(result.m_41613_());
        }

        input.m_41774_(1);
    }

    private static boolean isEmpty(ItemStack stack) {
        // A null stack and one for which m_41619_ is true both count as empty, so callers need no
        // separate null check.
        return stack == null || stack.m_41619_();
    }

    private static boolean sameItem(ItemStack a, ItemStack b) {
        // Compares items only, not counts or tags, and gives false if either side is empty.
        return !isEmpty(a) && !isEmpty(b) && a.m_41720_() == b.m_41720_();
    }

    private ItemStack getSmeltingResult(ItemStack input) {
        if (isEmpty(input) || level == null) return ItemStack.f_41583_;

        try {
            // A one-slot copy keeps recipe matching from touching the real input stack.
            SimpleContainer wrapper = new SimpleContainer(1);
            wrapper.m_6836_(0, input.m_41777_());

            var recipe = level.m_7465_()
                    .m_44015_(RecipeType.f_44108_, wrapper, level);

            if (recipe == null || recipe.isEmpty()) return ItemStack.f_41583_;

            ItemStack result = recipe.get().m_5874_(wrapper, level.m_9598_());
            return isEmpty(result) ? ItemStack.f_41583_ : doubleOutput(result);
        } catch (Throwable ignored) {
            return ItemStack.f_41583_;
        }
    }

    private static ItemStack doubleOutput(ItemStack result) {
        if (isEmpty(result)) return ItemStack.f_41583_;

        ItemStack copy = result.m_41777_();
        // A count below 1 is treated as 1, then doubled up to the stack maximum: 1 gives 2, and 40
        // with a maximum of 64 gives 64.
        int original = Math.max(1, copy.m_41613_());
        copy.m_41764_(Math.min(copy.m_41741_(), original * 2));
        return copy;
    }

    private static int getFuelTime(ItemStack stack) {
        if (isEmpty(stack)) return 0;

        try {
            // The fuel map is keyed by item; a missing entry or any exception falls through to the
            // name match.
            Integer forgeBurn = AbstractFurnaceBlockEntity.m_58423_().get(stack.m_41720_());
            if (forgeBurn != null) return forgeBurn;
        } catch (Throwable ignored) {
        }

        return fallbackFuelTime(stack.m_41720_());
    }

    private static int fallbackFuelTime(Item item) {
        // Tests run in order, so an id containing "coal_block" gets 16000 before the "coal" test
        // could give 1600; no match gives 0, which tickSmelting treats as not fuel.
        String id = String.valueOf(item).toLowerCase();

        if (id.contains("coal_block")) return 16000;
        if (id.contains("blaze_rod")) return 2400;
        if (id.contains("coal") || id.contains("charcoal")) return 1600;
        if (id.contains("log") || id.contains("planks") || id.contains("wood")) return 300;
        if (id.contains("stick")) return 100;

        return 0;
    }

    private static String key(BlockPos pos) {
        // Gives e.g. "10,64,-3". Each level has its own SmeltingData, so the level is not part of
        // the key.
        return pos.m_123341_() + "," + pos.m_123342_() + "," + pos.m_123343_();
    }

    private static SmeltingData saved(Level level) {
        // The level is the server level the opener was given; the state is saved and dropped with it.
        return ((ServerLevel) level).m_8895_()
                .m_164861_(tag -> SmeltingData.load(level, tag), SmeltingData::new, DATA_NAME);
    }

    private static AbstractFurnaceBlockEntity getContainer(Level level, BlockPos pos) {
        String key = key(pos);
        SmeltingData saved = saved(level);
        AbstractFurnaceBlockEntity existing = saved.containers.get(key);
        if (existing != null) {
            // An existing entity without a level gets this one attached before it is returned.
            if (existing.m_58904_() == null && level != null) {
                existing.m_142339_(level);
            }
            return existing;
        }

        BlockState state = level.m_8055_(pos);
        WorkbenchFurnaceBlockEntity created = new WorkbenchFurnaceBlockEntity(level, pos, state, saved);
        // If another caller stored an entity for this key first, that one is returned and created
        // is dropped, so every caller shares one entity.
        AbstractFurnaceBlockEntity raced = saved.containers.putIfAbsent(key, created);
        return raced != null ? raced : created;
    }

    private static DataHolder getData(Level level, BlockPos pos) {
        // The first open at a position creates a holder with cook total 100 and the other values
        // at 0.
        return saved(level).data.computeIfAbsent(key(pos), ignored -> new DataHolder());
    }

    /**
     * The smelting state of one level, saved with it: for each position, the three stacks and the
     * four data values.
     */
    private static final class SmeltingData extends SavedData {
        /**
         * Both maps are keyed by key(pos), so all menus opened at one position share the same
         * stacks and progress.
         */
        private final Map<String, AbstractFurnaceBlockEntity> containers = new ConcurrentHashMap<>();
        private final Map<String, DataHolder> data = new ConcurrentHashMap<>();

        /**
         * Rebuilds one entity and one holder per saved entry, placing item tags by list index to
         * match the slot order m_7176_ writes; lastTick is not stored, so it restarts at
         * Long.MIN_VALUE.
         */
        private static SmeltingData load(Level level, CompoundTag tag) {
            SmeltingData saved = new SmeltingData();
            // 10 = compound tag type
            ListTag list = tag.m_128437_("Positions", 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag entry = list.m_128728_(i);
                BlockPos pos = BlockPos.m_122022_(entry.m_128454_("Pos"));
                WorkbenchFurnaceBlockEntity container =
                        new WorkbenchFurnaceBlockEntity(level, pos, level.m_8055_(pos), saved);
                ListTag items = entry.m_128437_("Items", 10);
                for (int slot = 0; slot < items.size(); slot++) {
                    container.m_6836_(slot, ItemStack.m_41712_(items.m_128728_(slot)));
                }
                DataHolder holder = new DataHolder();
                // Copies exactly as many ints as the holder's array holds, four, from the saved
                // Data array.
                System.arraycopy(entry.m_128465_("Data"), 0, holder.values, 0, holder.values.length);
                saved.containers.put(key(pos), container);
                saved.data.put(key(pos), holder);
            }
            return saved;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            ListTag list = new ListTag();
            // Writes one entry per stored entity: its position packed into a long, one item tag
            // per slot including empty ones, and its holder's values.
            for (Map.Entry<String, AbstractFurnaceBlockEntity> entry : containers.entrySet()) {
                AbstractFurnaceBlockEntity container = entry.getValue();
                CompoundTag entryTag = new CompoundTag();
                entryTag.m_128356_("Pos", container.m_58899_().m_121878_());
                ListTag items = new ListTag();
                for (int slot = 0; slot < container.m_6643_(); slot++) {
                    items.add(container.m_8020_(slot).m_41739_(new CompoundTag()));
                }
                entryTag.m_128365_("Items", items);
                // Every open runs getContainer and getData together, so each container has its data.
                entryTag.m_128385_("Data", data.get(entry.getKey()).values);
                list.add(entryTag);
            }
            tag.m_128365_("Positions", list);
            return tag;
        }
    }

    private static final class DataHolder {
        /**
         * Shared by reference with containerData and with each menu's data field, so a write
         * through any of them is seen by all.
         */
        private final int[] values = new int[4];
        private final ContainerData containerData = new DataHandler(values);
        /**
         * Game time of the last step tickSmelting took for this position; not saved with the
         * level.
         */
        private long lastTick = Long.MIN_VALUE;

        private DataHolder() {
            values[DATA_COOK_TOTAL] = COOK_TOTAL;
        }
    }

    private static final class DataHandler implements ContainerData {
        private final int[] values;

        private DataHandler(int[] values) {
            this.values = values;
        }

        @Override
        public int m_6413_(int index) {
            // Out-of-range reads give 0 and out-of-range writes are ignored, and m_6499_ reports a
            // count of 4.
            return index >= 0 && index < values.length ? values[index] : 0;
        }

        @Override
        public void m_8050_(int index, int value) {
            if (index >= 0 && index < values.length) {
                values[index] = value;
            }
        }

        @Override
        public int m_6499_() {
            return values.length;
        }
    }

    /**
     * Furnace entity created directly for a position and given its level at construction. m_6596_
     * only marks the level's SmeltingData dirty, so slot changes and the container.m_6596_() calls
     * in the menu are saved with the level.
     */
    private static final class WorkbenchFurnaceBlockEntity extends FurnaceBlockEntity {
        private final SmeltingData saved;

        private WorkbenchFurnaceBlockEntity(Level level, BlockPos pos, BlockState state, SmeltingData saved) {
            super(pos, state);
            m_142339_(level);
            this.saved = saved;
        }

        @Override
        public boolean m_6542_(Player player) {
            // Returns true for every player.
            return true;
        }

        @Override
        public void m_6596_() {
            saved.m_77762_();
        }
    }
}
