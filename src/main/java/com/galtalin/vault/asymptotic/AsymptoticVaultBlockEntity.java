/*
 * Backs a multiblock vault controller that keeps a local copy of a vault record and mirrors it
 * into a level-wide AsymptoticVaultStorage keyed by vault id, so contents, lock and owner outlive
 * the block and follow its item. The vaultId, locked and owner fields, the local record and the
 * saved backup tag are kept in step by the read, write and mirror helpers, and getRecord is the
 * main point where server-side state is pushed into storage. Opening and closing run as a 0–60
 * count on the block state's FRAME property, stepped once per server tick. Generated vaults stay
 * blank until their first getRecord on the server fills them with loot.
 */
package com.galtalin.vault.asymptotic;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class AsymptoticVaultBlockEntity extends BlockEntity {
    /**
     * Cap on display stacks, checked both when writing and when reading; with 300 non-empty
     * entries, only the first 280 are sent and shown.
     */
    private static final int VISUAL_STACK_LIMIT = 280;
    private boolean animating;
    private boolean opening;
    private boolean locked;
    private String owner = "";

    private String vaultId = "";
    private final List<ItemStack> visualStacks = new ArrayList<>();
    /**
     * Working copy of this vault's record; it is rebuilt by ensureLocalRecord whenever its id no
     * longer matches vaultId.
     */
    private AsymptoticVaultStorage.VaultRecord localRecord;
    /**
     * Last saved form of the local record; after a load it is the source for rebuilding the local
     * record.
     */
    private CompoundTag recordBackup = new CompoundTag();
    /**
     * Copy of the loaded backup, kept only when that backup had entries; it is written under
     * "RecordBackup" if recordBackup is empty at save time.
     */
    private CompoundTag pendingRecordBackup;
    /**
     * A generated vault with generatedLootFilled still false has no id, owner or contents yet, and
     * every save path writes it as blank.
     */
    private boolean generatedVault;
    private boolean generatedLootFilled;

    public AsymptoticVaultBlockEntity(BlockPos worldPosition, BlockState blockState) {
        super(AsymptoticVaultBootstrap.ASYMPTOTIC_VAULT_BLOCK_ENTITY.get(), worldPosition, blockState);
    }

    /**
     * Owner comes from the placing player only while unset; the item's "AsymptoticVault" compound
     * then sets locked, replaces the owner when non-empty, and always replaces vaultId, possibly
     * with an empty string.
     */
    public void initializeFromPlacement(LivingEntity placer, ItemStack stack) {
        if (placer instanceof Player player && this.owner.length() == 0) {
            this.owner = player.m_20148_().toString();
        }
        CompoundTag root = stack.m_41783_();
        if (root != null && root.m_128441_("AsymptoticVault")) {
            CompoundTag tag = root.m_128469_("AsymptoticVault");
            this.locked = tag.m_128471_("Locked");
            String taggedOwner = tag.m_128461_("Owner");
            if (taggedOwner.length() > 0) {
                this.owner = taggedOwner;
            }
            this.vaultId = tag.m_128461_("VaultId");

        }

        if (this.f_58857_ instanceof ServerLevel level) {
            AsymptoticVaultStorage storage = AsymptoticVaultStorage.get(level);
            String requestedVaultId = this.vaultId;
            AsymptoticVaultStorage.VaultRecord record = storage.getOrCreate(requestedVaultId);
            // A vault id already in use at another position gets a fresh id instead of being duplicated.
            if (requestedVaultId.length() > 0 && storage.isActiveElsewhere(record, level, this.f_58858_)) {
                this.vaultId = storage.newVaultId();
                record = storage.getOrCreate(this.vaultId);
            } else {
                this.vaultId = record.id;
            }
            // Placement state is pushed into the storage record before claiming, then copied back
            // into a fresh local record and re-read into the fields, so the entity starts out
            // matching storage exactly.
            record.importPlacementState(this.locked, this.owner);
            storage.claim(record, level, this.f_58858_);
            this.localRecord = new AsymptoticVaultStorage.VaultRecord(record.id);
            this.localRecord.copyFrom(record);
            readFromRecord(this.localRecord);
            updateRecordBackup(this.localRecord);
        } else if (this.vaultId.length() == 0) {
            this.vaultId = UUID.randomUUID().toString();
        }

        sync();
    }

    /**
     * Writes the same "AsymptoticVault" compound that initializeFromPlacement reads, so breaking
     * and placing the vault carries its id, lock and owner along.
     */
    public void writeToItem(ItemStack stack) {
        CompoundTag root = stack.m_41784_();
        CompoundTag tag = new CompoundTag();
        AsymptoticVaultStorage.VaultRecord record = getRecord();
        if (record != null) {
            // getRecord has already pushed the fields into storage; reading back and mirroring
            // again keeps the item tag and storage identical.
            readFromRecord(record);
            mirrorRecordToStorage(record);
        }
        if (this.vaultId.length() == 0) {
            this.vaultId = UUID.randomUUID().toString();
        }
        tag.m_128359_("VaultId", this.vaultId);

        tag.m_128379_("Locked", this.locked);
        tag.m_128359_("Owner", this.owner);
        if (record != null) {
            // The cached totals are only written for display and are never read back by
            // initializeFromPlacement.
            tag.m_128356_("CachedStored", record.totalCount());
            tag.m_128356_("CachedUniqueTypes", record.entries.size());
        }
        root.m_128365_("AsymptoticVault", tag);
    }

    /**
     * Server only: final fields go into the record, the record is copied over the persistent one
     * for this id, open viewers are closed, and only then is the record released from its
     * position.
     */
    public void prepareForRemoval() {
        if (!(this.f_58857_ instanceof ServerLevel level)) {
            return;
        }
        AsymptoticVaultStorage.VaultRecord record = getRecord();
        if (record != null) {
            writeToRecord(record);
            AsymptoticVaultStorage storage = AsymptoticVaultStorage.get(level);
            AsymptoticVaultStorage.VaultRecord stored = storage.getOrCreate(this.vaultId);
            stored.copyFrom(record);
            storage.closeViewers(level, this.vaultId);
            storage.release(stored);
        }
    }


    /**
     * This has a side effect: if the vault is unowned, the asking player becomes owner, which is
     * then mirrored to storage.
     */
    public boolean canManage(Player player) {
        String uuid = player.m_20148_().toString();
        // An unowned vault is claimed by the first player who manages it.
        if (this.owner.length() == 0) {
            AsymptoticVaultStorage.VaultRecord record = getRecord();
            this.owner = uuid;
            if (record != null) {
                record.owner = this.owner;
                mirrorRecordToStorage(record);
            }
            sync();
            return true;
        }
        return this.owner.equals(uuid);
    }

    /**
     * Refreshing from the record lets a value restored from storage inside getRecord replace a
     * stale field.
     */
    public boolean isLocked() {
        AsymptoticVaultStorage.VaultRecord record = getRecord();
        if (record != null) {
            readFromRecord(record);
        }
        return this.locked;
    }

    /**
     * Lazily assigns a random id, so the result is never empty.
     */
    public String getVaultId() {
        if (this.vaultId.length() == 0) {
            this.vaultId = UUID.randomUUID().toString();
        }
        return this.vaultId;
    }

    public AsymptoticVaultStorage.VaultRecord getRecord() {
        // Loot is generated before the local record is built, because filling replaces vaultId,
        // owner and the local record itself.
        if (this.generatedVault && !this.generatedLootFilled && this.f_58857_ instanceof ServerLevel level) {
            fillGeneratedVault(level);
        }
        if (this.vaultId.length() == 0) {
            this.vaultId = UUID.randomUUID().toString();
        }
        AsymptoticVaultStorage.VaultRecord local = ensureLocalRecord();
        if (this.f_58857_ instanceof ServerLevel level) {
            AsymptoticVaultStorage storage = AsymptoticVaultStorage.get(level);
            AsymptoticVaultStorage.VaultRecord persistent = storage.getOrCreate(this.vaultId);
            AsymptoticVaultStorage.VaultRecord activeAtPosition = storage.findActiveAt(level, this.f_58858_);
            // An empty local copy is refilled from storage, first by id, then by position.
            if (local.entries.isEmpty() && !persistent.entries.isEmpty()) {
                local.copyFrom(persistent);
                readFromRecord(local);
                updateRecordBackup(local);
            } else if (local.entries.isEmpty() && activeAtPosition != null && !activeAtPosition.entries.isEmpty()) {
                this.vaultId = activeAtPosition.id;
                this.localRecord = new AsymptoticVaultStorage.VaultRecord(this.vaultId);
                this.localRecord.copyFrom(activeAtPosition);
                local = this.localRecord;
                readFromRecord(local);
                updateRecordBackup(local);
                persistent = activeAtPosition;
            }
            // Every server call ends by writing the fields and position into the local copy,
            // overwriting the persistent record with it and marking storage dirty, so getRecord
            // doubles as a save.
            writeToRecord(local);
            persistent.copyFrom(local);
            storage.m_77762_();
        }
        return local;
    }

    /**
     * Flips the field after getRecord, so a refill inside getRecord cannot undo the new value,
     * which is then mirrored to storage.
     */
    public void toggleLocked() {
        // Flips the field after getRecord, so a refill inside getRecord cannot undo the new value,
        // which is then mirrored to storage.
        AsymptoticVaultStorage.VaultRecord record = getRecord();
        this.locked = !this.locked;
        if (record != null) {
            record.locked = this.locked;
            mirrorRecordToStorage(record);
        }
        sync();
    }

    /**
     * Only ever starts an opening run, and only while not animating and below frame 60; it never
     * closes the vault.
     */
    public void openForUse() {

        if (this.animating) {
            return;
        }
        if (this.m_58900_().m_61143_(AsymptoticVaultBlock.FRAME) < 60) {
            this.animating = true;
            this.opening = true;
            sync();
        }
    }

    /**
     * Open means frame 60 with no animation still running.
     */
    public boolean isFullyOpen() {
        return !this.animating && this.m_58900_().m_61143_(AsymptoticVaultBlock.FRAME) >= 60;
    }

    public List<ItemStack> getVisualStacks() {
        return this.visualStacks;
    }

    /**
     * Bounds every block of the multiblock relative to the controller's facing, so the renderer
     * does not cull the vault while parts of it are on screen.
     */
    public AABB getRenderBoundingBox() {
        Direction facing = this.m_58900_().m_61143_(AsymptoticVaultBlock.FACING);
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        int maxZ = Integer.MIN_VALUE;
        // Covers every block of the multiblock structure around the controller.
        for (int side = -2; side <= 1; side++) {
            for (int height = 0; height <= 4; height++) {
                for (int depth = 0; depth <= 4; depth++) {
                    BlockPos pos = VaultStructure.offset(this.f_58858_, facing, side, height, depth);
                    minX = Math.min(minX, pos.m_123341_());
                    minY = Math.min(minY, pos.m_123342_());
                    minZ = Math.min(minZ, pos.m_123343_());
                    maxX = Math.max(maxX, pos.m_123341_());
                    maxY = Math.max(maxY, pos.m_123342_());
                    maxZ = Math.max(maxZ, pos.m_123343_());
                }
            }
        }
        // Adding 1.0 to the maxima makes the box reach the far face of the last block.
        return new AABB(minX, minY, minZ, maxX + 1.0, maxY + 1.0, maxZ + 1.0);
    }

    /**
     * Frame 0 starts opening; frame 60 starts closing; any frame in between, or a run already
     * under way, is ignored.
     */
    public void toggleOpen() {
        if (this.animating) {
            return;
        }
        int frame = this.m_58900_().m_61143_(AsymptoticVaultBlock.FRAME);
        if (frame <= 0) {
            this.animating = true;
            this.opening = true;
        } else if (frame >= 60) {
            this.animating = true;
            this.opening = false;
            // On closing, viewers are sent out and door collision is turned off at once, before
            // the first closing frame.
            if (this.f_58857_ instanceof ServerLevel level) {
                AsymptoticVaultStorage.get(level).closeViewers(level, this.getVaultId());
                Direction facing = this.m_58900_().m_61143_(AsymptoticVaultBlock.FACING);

                VaultStructure.setDoorCollision(level, this.f_58858_, facing, false);
            }
        }
        sync();
    }

    /**
     * Server only: moves FRAME one step per tick toward 60 or 0, so a full open or close takes 60
     * ticks.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, AsymptoticVaultBlockEntity vault) {
        if (level.m_5776_() || !vault.animating) {
            return;
        }

        int frame = state.m_61143_(AsymptoticVaultBlock.FRAME) + (vault.opening ? 1 : -1);
        // Clamping both ends also clears animating, which ends the run and lets toggleOpen act
        // again.
        if (frame >= 60) {
            frame = 60;
            vault.animating = false;
        }
        if (frame <= 0) {
            frame = 0;
            vault.animating = false;
        }
        BlockState newState = state.m_61124_(AsymptoticVaultBlock.FRAME, frame);
        level.m_7731_(pos, newState, 3);
        // Only a completed opening turns door collision on and refreshes display stacks; a
        // completed closing needs nothing more here.
        if (frame == 60 && vault.opening) {
            if (level instanceof ServerLevel serverLevel) {

                VaultStructure.setDoorCollision(serverLevel, pos, newState.m_61143_(AsymptoticVaultBlock.FACING), true);
                vault.syncVisuals();
            }
        }
        // Marks the entity changed so the cleared animating flag is saved.
        vault.m_6596_();
    }

    /**
     * Refreshes the backup from the record, then sends the new display stacks to clients.
     */
    public void syncVisuals() {
        snapshotRecordBackup();
        sync();
    }

    public void snapshotRecordBackup() {
        // getRecord also pushes this entity's fields into storage before the backup is taken.
        AsymptoticVaultStorage.VaultRecord record = getRecord();
        if (record != null) {
            updateRecordBackup(record);
            mirrorRecordToStorage(record);
            m_6596_();
        }
    }

    /**
     * Rebuilds the local record only when it is missing or its id is stale; it starts from the
     * current lock and owner, then takes what it can from recordBackup.
     */
    private AsymptoticVaultStorage.VaultRecord ensureLocalRecord() {
        if (this.vaultId.length() == 0) {
            this.vaultId = UUID.randomUUID().toString();
        }
        if (this.localRecord == null || !this.vaultId.equals(this.localRecord.id)) {
            this.localRecord = new AsymptoticVaultStorage.VaultRecord(this.vaultId);
            this.localRecord.locked = this.locked;
            this.localRecord.owner = this.owner;
            // A full backup is copied whole and its lock and owner re-read; if load returns null
            // but the backup still holds entries, only those entries are restored.
            AsymptoticVaultStorage.VaultRecord restored = AsymptoticVaultStorage.VaultRecord.load(this.recordBackup);
            if (restored != null) {
                this.localRecord.copyFrom(restored);
                readFromRecord(this.localRecord);
            } else if (hasBackupEntries(this.recordBackup)) {
                this.localRecord.restoreEntriesFromBackup(this.recordBackup);
            }
        }
        return this.localRecord;
    }

    /**
     * Makes the record the source of truth for id, lock and owner.
     */
    private void readFromRecord(AsymptoticVaultStorage.VaultRecord record) {
        this.vaultId = record.id;
        this.locked = record.locked;
        this.owner = record.owner;
    }

    /**
     * Position and active flag are written only when the level is a ServerLevel; off the server
     * just lock and owner change.
     */
    private void writeToRecord(AsymptoticVaultStorage.VaultRecord record) {
        record.locked = this.locked;
        record.owner = this.owner;
        if (this.f_58857_ instanceof ServerLevel level) {
            record.active = true;
            record.dimension = AsymptoticVaultStorage.dimension(level);
            record.x = this.f_58858_.m_123341_();
            record.y = this.f_58858_.m_123342_();
            record.z = this.f_58858_.m_123343_();
        }
    }

    /**
     * Marks the entity changed and, when a level is set, reports a block update with the current
     * state as both old and new, using flag 3.
     */
    private void sync() {
        m_6596_();
        if (this.f_58857_ != null) {
            BlockState state = this.f_58857_.m_8055_(this.f_58858_);
            this.f_58857_.m_7260_(this.f_58858_, state, state, 3);
        }
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = super.m_5995_();
        this.saveClientState(tag);
        this.saveVisualStacks(tag);
        return tag;
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128379_("Animating", this.animating);
        tag.m_128379_("Opening", this.opening);
        tag.m_128379_("Locked", this.locked);
        tag.m_128359_("Owner", this.owner);
        tag.m_128359_("VaultId", this.vaultId);
        tag.m_128379_("AshenAgeGeneratedVault", this.generatedVault);
        tag.m_128379_("AshenAgeLootFilled", this.generatedLootFilled);
        this.saveVaultRecord(tag);
        this.saveVisualStacks(tag);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        this.animating = tag.m_128471_("Animating");
        this.opening = tag.m_128471_("Opening");
        this.locked = tag.m_128471_("Locked");
        this.owner = tag.m_128461_("Owner");
        this.vaultId = tag.m_128461_("VaultId");
        this.generatedVault = tag.m_128471_("AshenAgeGeneratedVault");
        this.generatedLootFilled = tag.m_128471_("AshenAgeLootFilled");
        // A generated vault without loot yet starts blank; its contents are created on first access.
        if (this.generatedVault && !this.generatedLootFilled) {
            this.owner = "";
            this.vaultId = "";
            this.recordBackup = new CompoundTag();
            this.pendingRecordBackup = null;
            this.localRecord = null;
            this.visualStacks.clear();
            return;
        }

        this.recordBackup = readSavedVaultRecord(tag);
        // The pending copy is taken only when the backup holds entries, so an empty record never
        // replaces it at save time.
        this.pendingRecordBackup = hasBackupEntries(this.recordBackup) ? this.recordBackup.m_6426_() : null;
        this.localRecord = null;
        // localRecord was just cleared, so this rebuilds it from the loaded backup.
        ensureLocalRecord();
        this.loadVisualStacks(tag);
    }

    @Override
    public void m_142339_(Level level) {
        super.m_142339_(level);
        if (level instanceof ServerLevel serverLevel) {
            this.handleServerLoad(serverLevel);
        }
    }

    @Override
    public void onLoad() {
        if (this.f_58857_ instanceof ServerLevel level) {
            this.handleServerLoad(level);
        }
    }



    private void saveClientState(CompoundTag tag) {
        tag.m_128379_("Animating", this.animating);
        tag.m_128379_("Opening", this.opening);
        tag.m_128379_("Locked", this.locked);
        tag.m_128359_("Owner", this.owner);
        tag.m_128359_("VaultId", this.vaultId);
        tag.m_128379_("AshenAgeGeneratedVault", this.generatedVault);
        tag.m_128379_("AshenAgeLootFilled", this.generatedLootFilled);
    }

    private void saveVaultRecord(CompoundTag tag) {
        // An unfilled generated vault saves no record, matching the blank state restored on load.
        if (this.generatedVault && !this.generatedLootFilled) {
            return;
        }
        // The backup is taken from the local record right before writing, so saved data reflects
        // the latest fields and position.
        AsymptoticVaultStorage.VaultRecord record = ensureLocalRecord();
        if (record != null) {
            writeToRecord(record);
            updateRecordBackup(record);
        }
        if (!this.recordBackup.m_128456_()) {
            // The same backup is written three ways, full, entries-only and as "RecordBackup", and
            // readSavedVaultRecord accepts any of them.
            tag.m_128365_("VaultRecord", this.recordBackup.m_6426_());
            tag.m_128365_("VaultEntries", this.recordBackup.m_128437_("Entries", 10).m_6426_());
            tag.m_128365_("RecordBackup", this.recordBackup.m_6426_());
        } else if (this.pendingRecordBackup != null) {
            tag.m_128365_("RecordBackup", this.pendingRecordBackup.m_6426_());
        }
    }

    private void updateRecordBackup(AsymptoticVaultStorage.VaultRecord record) {
        if (record == null) {
            return;
        }
        this.recordBackup = record.save();
    }

    /**
     * Prefers "VaultRecord", then "RecordBackup" (type 10, compound); a missing id or owner is
     * taken from the already-loaded fields, and Locked always takes the field's value.
     */
    private CompoundTag readSavedVaultRecord(CompoundTag tag) {
        CompoundTag saved = new CompoundTag();
        if (tag.m_128425_("VaultRecord", 10)) {
            saved = tag.m_128469_("VaultRecord").m_6426_();
        } else if (tag.m_128425_("RecordBackup", 10)) {
            saved = tag.m_128469_("RecordBackup").m_6426_();
        }
        if (saved.m_128461_("Id").length() == 0 && this.vaultId.length() > 0) {
            saved.m_128359_("Id", this.vaultId);
        }
        if (saved.m_128461_("Owner").length() == 0 && this.owner.length() > 0) {
            saved.m_128359_("Owner", this.owner);
        }
        saved.m_128379_("Locked", this.locked);
        // Entries missing from the chosen compound are taken from the separate "VaultEntries" list
        // (type 9, list of compounds).
        if (!saved.m_128425_("Entries", 9) && tag.m_128425_("VaultEntries", 9)) {
            saved.m_128365_("Entries", tag.m_128437_("VaultEntries", 10).m_6426_());
        }
        return saved;
    }

    /**
     * Pushes the fields and position into the record, copies it over the storage record with the
     * same id and marks storage dirty; does nothing off the server.
     */
    private void mirrorRecordToStorage(AsymptoticVaultStorage.VaultRecord record) {
        if (record == null || !(this.f_58857_ instanceof ServerLevel level)) {
            return;
        }
        writeToRecord(record);
        AsymptoticVaultStorage storage = AsymptoticVaultStorage.get(level);
        storage.getOrCreate(record.id).copyFrom(record);
        storage.m_77762_();
    }

    private void restoreFromStorageByPosition(ServerLevel level) {
        // A local copy that already has entries wins and is simply written to storage.
        AsymptoticVaultStorage.VaultRecord local = ensureLocalRecord();
        if (local != null && !local.entries.isEmpty()) {
            writeToRecord(local);
            mirrorRecordToStorage(local);
            return;
        }

        AsymptoticVaultStorage storage = AsymptoticVaultStorage.get(level);
        // Otherwise the active record stored for this position is adopted, but only if it holds
        // entries.
        AsymptoticVaultStorage.VaultRecord stored = storage.findActiveAt(level, this.f_58858_);
        if (stored == null || stored.entries.isEmpty()) {
            return;
        }

        this.vaultId = stored.id;
        this.localRecord = new AsymptoticVaultStorage.VaultRecord(this.vaultId);
        this.localRecord.copyFrom(stored);
        readFromRecord(this.localRecord);
        updateRecordBackup(this.localRecord);
        // Writing display stacks to a scratch tag and reading them back rebuilds visualStacks from
        // the newly adopted record.
        CompoundTag visualTag = new CompoundTag();
        saveVisualStacks(visualTag);
        loadVisualStacks(visualTag);
        sync();
    }



    private void handleServerLoad(ServerLevel level) {
        // Unfilled generated vaults skip the restore; their contents come from fillGeneratedVault.
        if (this.generatedVault && !this.generatedLootFilled) {
            return;
        }
        this.restoreFromStorageByPosition(level);
    }

    /**
     * Gives a generated vault a new id and an unowned, unlocked, emptied record, fills it with
     * loot, claims this position and loads it as the local copy.
     */
    private void fillGeneratedVault(ServerLevel level) {
        AsymptoticVaultStorage storage = AsymptoticVaultStorage.get(level);
        this.vaultId = storage.newVaultId();
        this.owner = "";
        this.locked = false;
        this.recordBackup = new CompoundTag();
        this.pendingRecordBackup = null;
        AsymptoticVaultStorage.VaultRecord record = storage.getOrCreate(this.vaultId);
        record.owner = "";
        record.locked = false;
        record.entries.clear();

        AsymptoticVaultGeneratedLoot.fill(level, this.f_58858_, record, storage);
        storage.claim(record, level, this.f_58858_);
        storage.m_77762_();
        this.localRecord = new AsymptoticVaultStorage.VaultRecord(record.id);
        this.localRecord.copyFrom(record);
        readFromRecord(this.localRecord);
        // The flag must be set before saving display stacks, since saveVisualStacks writes an
        // empty list while it is false.
        this.generatedLootFilled = true;
        updateRecordBackup(this.localRecord);
        CompoundTag tag = new CompoundTag();
        this.saveVisualStacks(tag);
        this.loadVisualStacks(tag);
        sync();
    }

    /**
     * True only for a non-null tag with a non-empty "Entries" list of compounds.
     */
    private static boolean hasBackupEntries(CompoundTag tag) {
        return tag != null && tag.m_128425_("Entries", 9) && !tag.m_128437_("Entries", 10).isEmpty();
    }



    /**
     * Each stored entry with a positive count becomes a one-item display stack that carries its
     * real count, in entry order, up to the limit.
     */
    private void saveVisualStacks(CompoundTag tag) {
        ListTag list = new ListTag();
        if (this.generatedVault && !this.generatedLootFilled) {
            tag.m_128365_("VisualStacks", list);
            return;
        }
        AsymptoticVaultStorage.VaultRecord record = ensureLocalRecord();
        if (record != null) {
            // Iterates over a copy of the entries list.
            List<AsymptoticVaultStorage.Entry> entries = new ArrayList<>(record.entries);
            for (AsymptoticVaultStorage.Entry entry : entries) {
                if (list.size() >= VISUAL_STACK_LIMIT) {
                    break;
                }
                if (entry.count <= 0L) {
                    continue;
                }
                ItemStack visual = entry.createStack(1);
                if (!visual.m_41619_()) {
                    int listIndex = list.size();
                    CompoundTag encoded = visual.m_41739_(new CompoundTag());
                    // The real stored amount travels alongside the single-item display stack.
                    encoded.m_128356_("ArctaniasVaultVisualCount", Math.max(1L, entry.count));

                    list.add(listIndex, encoded);
                }

            }
        } else {
            // Otherwise copies the current display stacks, each cut to one item, skipping empty
            // ones.
            for (ItemStack stack : this.visualStacks) {
                if (list.size() >= VISUAL_STACK_LIMIT) {
                    break;
                }
                if (stack.m_41619_()) {
                    continue;
                }
                ItemStack visual = stack.m_41777_();
                visual.m_41764_(1);
                list.add(list.size(), visual.m_41739_(new CompoundTag()));
            }

        }
        tag.m_128365_("VisualStacks", list);
    }

    /**
     * Each compound is decoded, passed through AsymptoticVaultVisualCountBridge, and given the
     * count that visualCount reads from the same compound; stacks that decode as empty are
     * dropped.
     */
    private void loadVisualStacks(CompoundTag tag) {
        this.visualStacks.clear();
        ListTag list = tag.m_128437_("VisualStacks", 10);
        for (int i = 0; i < list.size() && i < VISUAL_STACK_LIMIT; i++) {
            ItemStack stack = AsymptoticVaultVisualCountBridge.apply(ItemStack.m_41712_(list.m_128728_(i)), list.m_128728_(i));
            if (!stack.m_41619_()) {
                stack.m_41764_(AsymptoticVaultVisualCountBridge.visualCount(list.m_128728_(i)));
                this.visualStacks.add(stack);
            }

        }
    }


}
