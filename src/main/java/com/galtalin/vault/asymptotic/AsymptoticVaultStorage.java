/*
 * Keeps every asymptotic vault as a VaultRecord in one world-saved map keyed by vault id, and
 * moves items between player inventories and those records. Each record holds its owner, lock flag
 * and claimed block position, plus a list of entries; each entry is a count-1 stack tag paired
 * with a long count. get fetches the single instance, and load and m_7176_ convert the map to and
 * from a list of compound tags. claim, release, isActiveElsewhere and findActiveAt track which
 * block position currently holds a vault. claim, release, deposit and withdrawal mark the data
 * dirty so the change is written on the next save.
 */
package com.galtalin.vault.asymptotic;

import com.galtalin.vault.menu.AsymptoticVaultMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.registries.ForgeRegistries;

public final class AsymptoticVaultStorage extends SavedData {
    private static final String DATA_NAME = "arctanias_vault_asymptotic_vaults";
    private static final String VAULTS = "Vaults";

    public static AsymptoticVaultStorage get(ServerLevel level) {
        // Goes through the server to its overworld rather than the passed level, so every
        // dimension resolves to the same instance; load runs when saved data exists and the
        // constructor otherwise.
        return level.m_7654_().m_129783_().m_8895_().m_164861_(
                AsymptoticVaultStorage::load, AsymptoticVaultStorage::new, DATA_NAME);
    }

    /**
     * Vault id to record; HashMap iteration order decides both the saved order and which record
     * findActiveAt meets first.
     */
    private final Map<String, VaultRecord> vaults = new HashMap<>();

    private static AsymptoticVaultStorage load(CompoundTag tag) {
        AsymptoticVaultStorage storage = new AsymptoticVaultStorage();
        // Type 10 selects compound elements; a record whose load returns null (blank id) is
        // dropped, and a duplicate id keeps the later record.
        ListTag vaultList = tag.m_128437_(VAULTS, 10);
        for (int i = 0; i < vaultList.size(); i++) {
            VaultRecord record = VaultRecord.load(vaultList.m_128728_(i));
            if (record != null) {
                storage.vaults.put(record.id, record);
            }
        }
        return storage;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag vaultList = new ListTag();
        for (VaultRecord record : this.vaults.values()) {
            // Each record writes itself, and VaultRecord.save leaves out entries whose count is
            // zero or less.
            vaultList.add(vaultList.size(), record.save());
        }
        tag.m_128365_(VAULTS, vaultList);
        return tag;
    }

    public VaultRecord getOrCreate(String vaultId) {
        // A null or empty id gets a fresh UUID, so the caller must read record.id to learn which
        // vault it received.
        if (vaultId == null || vaultId.length() == 0) {
            vaultId = newVaultId();
        }

        VaultRecord record = this.vaults.get(vaultId);
        if (record == null) {
            record = new VaultRecord(vaultId);
            this.vaults.put(vaultId, record);
            // Only a newly created record dirties the data; returning an existing one changes
            // nothing.
            this.m_77762_();
        }
        return record;
    }

    public String newVaultId() {
        String vaultId;
        // Retries if a random UUID already names a vault, so the id is unused at the time of the
        // call; nothing reserves it until getOrCreate stores it.
        do {
            vaultId = UUID.randomUUID().toString();
        } while (this.vaults.containsKey(vaultId));
        return vaultId;
    }

    /**
     * True only if the record is claimed by a vault block other than the one at pos. An inactive
     * record, or one claimed at this exact place, is not elsewhere. A claim in another dimension
     * counts without any check. A claim at another spot in this dimension counts only if the block
     * entity there is an asymptotic vault still carrying this id, so a stale claim whose block is
     * gone or now holds another vault returns false.
     */
    public boolean isActiveElsewhere(VaultRecord record, ServerLevel level, BlockPos pos) {
        if (!record.active) {
            return false;
        }
        String dimension = dimension(level);
        if (dimension.equals(record.dimension) && record.x == pos.m_123341_() && record.y == pos.m_123342_() && record.z == pos.m_123343_()) {
            return false;
        }

        if (!dimension.equals(record.dimension)) {
            return true;
        }

        BlockEntity activeEntity = level.m_7702_(new BlockPos(record.x, record.y, record.z));
        if (!(activeEntity instanceof AsymptoticVaultBlockEntity asymptoticVaultEntity)) {
            return false;
        }
        return record.id.equals(asymptoticVaultEntity.getVaultId());
    }

    /**
     * Moves the claim to this level and position, overwriting any earlier claim without checking
     * it.
     */
    public void claim(VaultRecord record, ServerLevel level, BlockPos pos) {
        record.active = true;
        record.dimension = dimension(level);
        record.x = pos.m_123341_();
        record.y = pos.m_123342_();
        record.z = pos.m_123343_();
        this.m_77762_();
    }

    public void release(VaultRecord record) {
        record.active = false;
        this.m_77762_();
    }

    /**
     * Linear scan that returns the first active record claimed at pos in this level's dimension,
     * or null.
     */
    public VaultRecord findActiveAt(ServerLevel level, BlockPos pos) {
        String dimension = dimension(level);
        for (VaultRecord record : this.vaults.values()) {
            if (record.active && dimension.equals(record.dimension)
                    && record.x == pos.m_123341_() && record.y == pos.m_123342_() && record.z == pos.m_123343_()) {
                return record;
            }
        }
        return null;
    }

    /**
     * Closes the open menu of each player in this level whose container is an AsymptoticVaultMenu
     * for vaultId; players in other dimensions are not looked at.
     */
    public void closeViewers(ServerLevel level, String vaultId) {
        for (ServerPlayer viewer : level.m_6907_()) {
            if (viewer.f_36096_ instanceof AsymptoticVaultMenu asymptoticVaultMenu && asymptoticVaultMenu.isVault(vaultId)) {
                viewer.m_6915_();
            }
        }
    }

    /**
     * Moves the whole of each main-inventory stack except the vault item, shrinking it by the
     * amount moved and clearing emptied slots. It returns the saturated total and marks the
     * inventory changed only if something moved.
     */
    public long depositAllFromPlayer(VaultRecord record, Player player) {
        Inventory inv = player.m_150109_();
        long deposited = 0;
        for (int slot = 0; slot < inv.f_35974_.size(); slot++) {
            ItemStack stack = inv.f_35974_.get(slot);
            // the vault item itself is never stored
            if (stack.m_41619_() || stack.m_41720_() == AsymptoticVaultBootstrap.ASYMPTOTIC_VAULT_ITEM.get()) {
                continue;
            }
            long moved = deposit(record, stack);
            if (moved > 0) {
                // moved is the stack's own int count returned by deposit, so the cast cannot
                // truncate.
                stack.m_41774_((int) moved);
                if (stack.m_41619_()) {
                    inv.m_6836_(slot, ItemStack.f_41583_);
                }
                deposited = saturatedAdd(deposited, moved);
            }
        }

        if (deposited > 0) {
            inv.m_6596_();
        }
        return deposited;
    }

    /**
     * Adds the entire stack to its matching entry or to a new one, leaving the input stack
     * untouched so the caller must shrink it. Returns the full count even when the entry's total
     * has saturated at Long.MAX_VALUE.
     */
    public long deposit(VaultRecord record, ItemStack stack) {
        if (stack.m_41619_()) {
            return 0;
        }

        long count = stack.m_41613_();
        if (count <= 0) {
            return 0;
        }

        // Stacks that differ only in count produce equal keys and so share one entry.
        CompoundTag key = stackKey(stack);
        Entry entry = record.findEntry(key);
        if (entry == null) {
            entry = new Entry(key, 0);
            record.entries.add(entry);
        }
        entry.count = saturatedAdd(entry.count, count);
        this.m_77762_();
        return count;
    }

    /**
     * Hands out at most min(requested, entry.count) items, in stacks no larger than the item's max
     * size, and stops once the inventory refuses any. Example: 150 requested from 100 stored with
     * max 64 gives target 100, a stack of 64 and then one of 36; it returns 100 and removes the
     * emptied entry.
     */
    public long withdrawToPlayer(VaultRecord record, Entry entry, Player player, long requested) {
        if (entry == null || requested <= 0 || entry.count <= 0) {
            return 0;
        }

        long target = Math.min(requested, entry.count);
        long moved = 0;
        int maxStackSize = Math.max(1, entry.maxStackSize());
        while (target > 0) {
            // The cast is bounded by maxStackSize, which is an int.
            ItemStack stack = entry.createStack((int) Math.min(maxStackSize, target));
            if (stack.m_41619_()) {
                break;
            }

            int before = stack.m_41613_();
            boolean inserted = player.m_150109_().m_36054_(stack);
            int consumed = before - stack.m_41613_();
            // Nothing accepted means the inventory is full; stopping here keeps the loop from
            // spinning.
            if (!inserted && consumed <= 0) {
                break;
            }

            moved += consumed;
            target -= consumed;
            entry.count -= consumed;
            // leftover means the inventory is full
            if (stack.m_41613_() > 0) {
                break;
            }
        }

        if (moved > 0) {
            if (entry.count <= 0) {
                record.entries.remove(entry);
            }
            // The passed record may be a different object from the one the map holds for its id;
            // if so, its new state is copied into the stored one so the withdrawal is what gets
            // saved.
            VaultRecord current = this.vaults.get(record.id);
            if (current != null && current != record) {
                current.copyFrom(record);
            }
            player.m_150109_().m_6596_();
            this.m_77762_();
        }
        return moved;
    }

    /**
     * Serialises a count-1 copy so the key ignores how many items the stack held.
     */
    public static CompoundTag stackKey(ItemStack stack) {
        ItemStack key = stack.m_41777_();
        key.m_41764_(1);
        return key.m_41739_(new CompoundTag());
    }

    /**
     * Clamps only upward overflow: MAX-5 plus 10 gives MAX. A negative right is added unchanged.
     */
    public static long saturatedAdd(long left, long right) {
        if (right > 0 && left > Long.MAX_VALUE - right) {
            return Long.MAX_VALUE;
        }
        return left + right;
    }

    /**
     * The dimension key as its resource-location string, which is the form stored in
     * VaultRecord.dimension.
     */
    static String dimension(ServerLevel level) {
        return level.m_46472_().m_135782_().toString();
    }

    /**
     * One kind of item in a vault: stackTag is a count-1 stack, and count holds the real amount,
     * which may exceed int range.
     */
    public static final class Entry {
        public final CompoundTag stackTag;
        public long count;

        private Entry(CompoundTag stackTag, long count) {
            this.stackTag = stackTag;
            this.count = count;
        }

        public ItemStack createStack(int amount) {
            // Parses a fresh stack from a copy of the tag, so callers may change the result
            // without touching the stored key; a tag that yields an empty stack is returned
            // without setting a count.
            ItemStack stack = ItemStack.m_41712_(this.stackTag.m_6426_());
            if (!stack.m_41619_()) {
                stack.m_41764_(amount);
            }
            return stack;
        }

        /**
         * One item renamed to "name x count", so the stored total is visible on a single stack.
         */
        public ItemStack displayStack() {
            ItemStack stack = createStack(1);
            if (!stack.m_41619_()) {
                String itemName = stack.m_41786_().getString();
                stack.m_41714_(Component.m_237113_(itemName + " x " + this.count));
            }
            return stack;
        }

        public int maxStackSize() {
            ItemStack stack = ItemStack.m_41712_(this.stackTag.m_6426_());
            if (stack.m_41619_()) {
                // An item that no longer parses falls back to 64, so withdrawal still has a chunk
                // size.
                return 64;
            }
            return stack.m_41741_();
        }

        public String itemName() {
            ItemStack stack = ItemStack.m_41712_(this.stackTag.m_6426_());
            return stack.m_41619_() ? "" : stack.m_41786_().getString();
        }

        public String modId() {
            ItemStack stack = ItemStack.m_41712_(this.stackTag.m_6426_());
            if (stack.m_41619_()) {
                return "";
            }

            // The namespace of the item's registry name, or empty when the item or its key is
            // missing.
            ResourceLocation itemKey = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
            return itemKey == null ? "" : itemKey.m_135827_();
        }
    }

    /**
     * Persistent state of one vault: owner, lock flag, the claimed dimension and position
     * (meaningful while active), and its item entries.
     */
    public static final class VaultRecord {
        public final String id;
        public String owner = "";
        public boolean locked;
        public boolean active;
        public String dimension = "";
        public int x;
        public int y;
        public int z;
        public final List<Entry> entries = new ArrayList<>();

        VaultRecord(String id) {
            this.id = id;
        }

        public long capacity() {
            // Capacity is unbounded, which is why overCapacity has nothing to report.
            return INFINITE_CAPACITY;
        }

        public boolean overCapacity() {
            return false;
        }

        public long totalCount() {
            long total = 0;
            for (Entry entry : this.entries) {
                total = saturatedAdd(total, entry.count);
            }
            return total;
        }

        /**
         * Linear search by full tag equality; deposit depends on this to merge identical stacks.
         */
        public Entry findEntry(CompoundTag stackTag) {
            for (Entry entry : this.entries) {
                if (entry.stackTag.equals(stackTag)) {
                    return entry;
                }
            }
            return null;
        }

        static VaultRecord load(CompoundTag tag) {
            String id = tag.m_128461_("Id");
            // A record without an id cannot be keyed, so null is returned and the storage loader
            // discards it.
            if (id.length() == 0) {
                return null;
            }

            VaultRecord record = new VaultRecord(id);
            record.owner = tag.m_128461_("Owner");
            record.locked = tag.m_128471_("Locked");
            record.active = tag.m_128471_("Active");
            record.dimension = tag.m_128461_("Dimension");
            record.x = tag.m_128451_("X");
            record.y = tag.m_128451_("Y");
            record.z = tag.m_128451_("Z");

            record.loadEntries(tag.m_128437_("Entries", 10));
            return record;
        }

        CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.m_128359_("Id", this.id);
            tag.m_128359_("Owner", this.owner);
            tag.m_128379_("Locked", this.locked);
            tag.m_128379_("Active", this.active);
            tag.m_128359_("Dimension", this.dimension);
            tag.m_128405_("X", this.x);
            tag.m_128405_("Y", this.y);
            tag.m_128405_("Z", this.z);

            ListTag entryList = new ListTag();
            for (Entry entry : this.entries) {
                if (entry.count <= 0) {
                    continue;
                }
                CompoundTag entryTag = new CompoundTag();
                entryTag.m_128365_("Stack", entry.stackTag.m_6426_());
                entryTag.m_128356_("Count", entry.count);
                entryList.add(entryList.size(), entryTag);
            }
            tag.m_128365_("Entries", entryList);
            return tag;
        }

        /**
         * Refills entries from a tag's Entries list only while this record holds none, so existing
         * contents are not overwritten; it does not mark the storage dirty.
         */
        void restoreEntriesFromBackup(CompoundTag tag) {
            if (!this.entries.isEmpty() || tag == null || !tag.m_128425_("Entries", 9)) {
                return;
            }
            this.loadEntries(tag.m_128437_("Entries", 10));
        }

        /**
         * Copies all state except id, building new Entry objects for positive counts so the two
         * records share no mutable entry.
         */
        void copyFrom(VaultRecord other) {
            if (other == null) {
                return;
            }

            this.owner = other.owner;
            this.locked = other.locked;
            this.active = other.active;
            this.dimension = other.dimension;
            this.x = other.x;
            this.y = other.y;
            this.z = other.z;
            this.entries.clear();
            for (Entry entry : other.entries) {
                if (entry.count > 0) {
                    this.entries.add(new Entry(entry.stackTag.m_6426_(), entry.count));
                }
            }
        }

        private void loadEntries(ListTag entryList) {
            for (int i = 0; i < entryList.size(); i++) {
                CompoundTag entryTag = entryList.m_128728_(i);
                long count = entryTag.m_128454_("Count");
                // Entries with a non-positive count or without a compound Stack are skipped,
                // matching what save writes.
                if (count <= 0 || !entryTag.m_128425_("Stack", 10)) {
                    continue;
                }
                this.entries.add(new Entry(entryTag.m_128469_("Stack").m_6426_(), count));
            }
        }

        /**
         * The lock flag is taken from each placement, but the owner is set only while none is
         * recorded; a null owner leaves it unchanged.
         */
        public void importPlacementState(boolean locked, String owner) {
            this.locked = locked;
            if (this.owner.length() == 0 && owner != null) {
                this.owner = owner;
            }
        }
    }

    /**
     * The value capacity() reports.
     */
    public static final long INFINITE_CAPACITY = Long.MAX_VALUE;
}
