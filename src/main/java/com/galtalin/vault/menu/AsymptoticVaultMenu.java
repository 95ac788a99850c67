/*
 * Chest-style menu that pages through a vault's stored entries in 54 read-only display slots above
 * the player inventory. On each change the server rebuilds the display from the vault record
 * (filter by search, sort, slice by page) and pushes it with broadcastChanges. Entry counts can
 * exceed a stack size, so they travel separately as 16-bit parts in data slots, which
 * getDisplayCount reassembles on the client. Clicks on display slots never reach vanilla slot
 * logic: the server turns them into paging, sort toggling or withdrawals, and shift-clicks on
 * player slots deposit into the vault.
 */
package com.galtalin.vault.menu;

import com.galtalin.vault.asymptotic.AsymptoticVaultBlockEntity;
import com.galtalin.vault.asymptotic.AsymptoticVaultBootstrap;
import com.galtalin.vault.asymptotic.AsymptoticVaultStorage;
import com.galtalin.vault.registry.ModMenus;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;

public class AsymptoticVaultMenu extends AbstractContainerMenu {
    /**
     * By the constructor's add order, slots 0–53 are the display: 45 entry slots in the top five
     * rows and a control row at 45, 49, 51 and 53. Slots 54–80 are the main inventory and 81–89
     * the hotbar.
     */
    private static final int DISPLAY_SIZE = 54;
    private static final int ENTRY_SLOTS = 45;
    private static final int PREV_SLOT = 45;
    private static final int INFO_SLOT = 49;
    private static final int SORT_SLOT = 51;
    private static final int NEXT_SLOT = 53;

    private final Inventory playerInventory;
    private final Player player;
    private final BlockPos vaultPos;
    private final SimpleContainer displayContainer = new SimpleContainer(DISPLAY_SIZE);
    // Each entry count is split into four 16-bit parts for syncing via data slots
    private final int[] displayCountParts = new int[ENTRY_SLOTS * 4];
    private int page;
    private int sortMode;
    /**
     * Stays empty until a vault block entity is found; getRecord adopts the current id once if it
     * is still empty.
     */
    private String vaultId = "";
    private String searchQuery = "";

    /**
     * Client-side constructor: the opening packet carries only the vault's position.
     */
    public AsymptoticVaultMenu(int containerId, Inventory playerInventory, FriendlyByteBuf extraData) {
        this(containerId, playerInventory, extraData.m_130135_());
    }

    public AsymptoticVaultMenu(int containerId, Inventory playerInventory, BlockPos vaultPos) {
        super(ModMenus.ASYMPTOTIC_VAULT_MENU.get(), containerId);
        this.playerInventory = playerInventory;
        this.player = playerInventory.f_35978_;
        this.vaultPos = vaultPos;
        // The id is read on whichever side builds the menu. If no vault block entity sits at the
        // position, the id stays empty.
        BlockEntity blockEntity = player.m_9236_().m_7702_(vaultPos);
        if (blockEntity instanceof AsymptoticVaultBlockEntity vaultBlockEntity) {
            this.vaultId = vaultBlockEntity.getVaultId();
        }

        for (int row = 0; row < 6; ++row) {
            for (int column = 0; column < 9; ++column) {
                m_38897_(new DisplaySlot(displayContainer, column + row * 9, 8 + column * 18, 18 + row * 18));
            }
        }

        for (int row = 0; row < 3; ++row) {
            for (int column = 0; column < 9; ++column) {
                int slot = column + row * 9 + 9;
                m_38897_(new Slot(playerInventory, slot, 8 + column * 18, 140 + row * 18));
            }
        }

        for (int column = 0; column < 9; ++column) {
            m_38897_(new Slot(playerInventory, column, 8 + column * 18, 198));
        }

        // One data slot per 16-bit part, 180 in all, so each of the 45 entry counts syncs as four
        // values.
        for (int i = 0; i < displayCountParts.length; ++i) {
            m_38895_(new CountDataSlot(i));
        }

        // On the client getRecord returns null, so this leaves the display empty there; the real
        // contents arrive through normal slot sync.
        refreshDisplay();
        syncVaultVisuals();
    }

    public boolean isVault(String vaultId) {
        return vaultId != null && vaultId.equals(this.vaultId);
    }

    /**
     * Reassembles the four parts from low to high. For example, parts 4464, 1, 0, 0 give 4464 +
     * 65536 = 70000. Indices outside 0–44 read as 0.
     */
    public long getDisplayCount(int entryIndex) {
        if (entryIndex < 0 || entryIndex >= ENTRY_SLOTS) return 0L;
        int offset = entryIndex * 4;
        return ((long) displayCountParts[offset] & 0xFFFFL) |
                (((long) displayCountParts[offset + 1] & 0xFFFFL) << 16) |
                (((long) displayCountParts[offset + 2] & 0xFFFFL) << 32) |
                (((long) displayCountParts[offset + 3] & 0xFFFFL) << 48);
    }

    public String getSearchQuery() {
        return searchQuery;
    }

    /**
     * Null becomes empty and input is cut to 64 characters. An unchanged query returns early, so
     * repeated packets don't reset the page. A new query jumps to page 0, since the old page may
     * no longer exist.
     */
    public void setSearchQuery(String query) {
        if (query == null) query = "";
        if (query.length() > 64) query = query.substring(0, 64);
        if (this.searchQuery.equals(query)) return;
        this.searchQuery = query;
        this.page = 0;
        refreshAndSync();
    }

    @Override
    public boolean m_6875_(Player player) {
        if (player.m_9236_().m_5776_()) return true;
        BlockEntity blockEntity = player.m_9236_().m_7702_(vaultPos);
        if (!(blockEntity instanceof AsymptoticVaultBlockEntity vaultBlockEntity)) return false;
        return vaultId.equals(vaultBlockEntity.getVaultId()) && vaultBlockEntity.isFullyOpen();
    }

    @Override
    public void m_150399_(int slotId, int button, ClickType clickType, Player player) {
        // Display slots bypass vanilla click handling entirely, so nothing can be placed into or
        // taken from displayContainer. The client does nothing here and waits for the server's
        // resync.
        if (slotId >= 0 && slotId < DISPLAY_SIZE) {
            if (!player.m_9236_().m_5776_()) {
                handleVaultClick(slotId, button, clickType, player);
            }
            return;
        }
        super.m_150399_(slotId, button, clickType, player);
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // Shift-clicking a display slot withdraws a stack just like a normal click. Returning an
        // empty stack ends the caller's quick-move loop.
        if (index >= 0 && index < DISPLAY_SIZE) {
            if (!player.m_9236_().m_5776_()) {
                handleVaultClick(index, 0, ClickType.QUICK_MOVE, player);
            }
            return ItemStack.f_41583_;
        }

        // On a player slot, the stack is deposited into the vault and shrunk by the amount deposit
        // reports. Vault items themselves are never deposited, and nothing moves between player
        // slots.
        if (index >= 0 && index < f_38839_.size()) {
            Slot slot = f_38839_.get(index);
            if (slot != null && slot.m_6657_()) {
                ItemStack stack = slot.m_7993_();
                AsymptoticVaultStorage.VaultRecord record = getRecord();
                if (record != null && stack.m_41720_() != AsymptoticVaultBootstrap.ASYMPTOTIC_VAULT_ITEM.get()) {
                    // The ServerLevel cast holds because getRecord only returns a record on the
                    // server.
                    long inserted = AsymptoticVaultStorage.get((ServerLevel) player.m_9236_()).deposit(record, stack);
                    if (inserted > 0L) {
                        stack.m_41774_((int) inserted);
                        if (stack.m_41619_()) {
                            slot.m_5852_(ItemStack.f_41583_);
                        }
                        syncVaultVisuals();
                        refreshAndSync();
                    }
                }
            }
            return ItemStack.f_41583_;
        }

        return ItemStack.f_41583_;
    }

    /**
     * The record is resolved first, so clicks do nothing once the vault id has changed or the
     * block entity is gone.
     */
    private void handleVaultClick(int slotId, int button, ClickType clickType, Player player) {
        AsymptoticVaultStorage.VaultRecord record = getRecord();
        if (record == null) return;

        if (slotId == PREV_SLOT) {
            if (page > 0) page--;
            refreshAndSync();
            return;
        }

        if (slotId == NEXT_SLOT) {
            int maxPage = maxPage(record);
            if (page < maxPage) page++;
            refreshAndSync();
            return;
        }

        if (slotId == SORT_SLOT) {
            // Toggles between mode 0 (count descending) and mode 1 (name), then returns to the
            // first page.
            sortMode = (sortMode + 1) % 2;
            page = 0;
            refreshAndSync();
            return;
        }

        // Every other bottom-row slot, the info slot among them, does nothing.
        if (slotId >= ENTRY_SLOTS || slotId == INFO_SLOT) return;

        List<AsymptoticVaultStorage.Entry> entries = sortedEntries(record);
        // Uses the same filter and order the display was built with. For example, page 1, slot 3
        // maps to entry 48.
        int entryIndex = page * ENTRY_SLOTS + slotId;
        if (entryIndex < 0 || entryIndex >= entries.size()) return;

        AsymptoticVaultStorage.Entry entry = entries.get(entryIndex);
        long request;
        // Shift-click and left-click ask for one full stack of the entry's item, and right-click
        // (button 1) asks for a single item. Math.max keeps the request at 1 or more.
        if (clickType == ClickType.QUICK_MOVE) {
            request = Math.max(1, entry.maxStackSize());
        } else if (button == 1) {
            request = 1L;
        } else {
            request = Math.max(1, entry.maxStackSize());
        }

        long withdrawn = AsymptoticVaultStorage.get((ServerLevel) player.m_9236_()).withdrawToPlayer(record, entry, player, request);
        if (withdrawn > 0L && player instanceof ServerPlayer serverPlayer) {
            // Broadcasts the player's own inventory menu too, so the withdrawn items show up in
            // the player's slots.
            serverPlayer.f_36095_.m_38946_();
            syncVaultVisuals();
        }

        // A withdrawal can empty an entry and shorten the list. For example, with 46 entries the
        // 46th sits alone on page 1; taking it all leaves 45 entries, maxPage drops to 0 and the
        // page is clamped back.
        int maxPage = maxPage(record);
        if (page > maxPage) page = maxPage;
        refreshAndSync();
    }

    private AsymptoticVaultStorage.VaultRecord getRecord() {
        // Null on the client, so every vault read and write in this menu happens server-side.
        if (!(player.m_9236_() instanceof ServerLevel level)) return null;
        BlockEntity blockEntity = level.m_7702_(vaultPos);
        if (blockEntity instanceof AsymptoticVaultBlockEntity vaultBlockEntity) {
            String currentVaultId = vaultBlockEntity.getVaultId();
            if (vaultId.length() == 0) vaultId = currentVaultId;
            if (!vaultId.equals(currentVaultId)) return null;
            return vaultBlockEntity.getRecord();
        }
        return null;
    }

    private int maxPage(AsymptoticVaultStorage.VaultRecord record) {
        int entries = sortedEntries(record).size();
        // Pages hold 45 entries, and (n - 1) / 45 is the last page index: 90 entries give 1 and 91
        // give 2. Zero entries give 0, because -1 / 45 truncates to 0.
        return Math.max(0, (entries - 1) / ENTRY_SLOTS);
    }

    private List<AsymptoticVaultStorage.Entry> sortedEntries(AsymptoticVaultStorage.VaultRecord record) {
        // Works on a copy, so filtering and sorting never reorder the record's own list.
        List<AsymptoticVaultStorage.Entry> entries = new ArrayList<>(record.entries);

        String query = searchQuery.trim().toLowerCase();
        if (query.length() > 0) {
            // A leading # matches on mod id instead of item name; both checks are case-insensitive
            // substring matches. A bare # leaves an empty needle, which keeps every entry.
            boolean modSearch = query.startsWith("#");
            String needle = modSearch ? query.substring(1) : query;
            entries.removeIf(entry -> {
                if (needle.length() == 0) return false;
                String haystack = modSearch
                        ? entry.modId().toLowerCase()
                        : entry.itemName().toLowerCase();
                return !haystack.contains(needle);
            });
        }

        // In name mode, ties go to the larger count first; in quantity mode, ties go to name
        // order.
        if (sortMode == 1) {
            entries.sort(Comparator.comparing(AsymptoticVaultStorage.Entry::itemName, String.CASE_INSENSITIVE_ORDER)
                    .thenComparingLong(entry -> -entry.count));
        } else {
            entries.sort(Comparator.comparingLong((AsymptoticVaultStorage.Entry entry) -> entry.count).reversed()
                    .thenComparing(AsymptoticVaultStorage.Entry::itemName, String.CASE_INSENSITIVE_ORDER));
        }
        return entries;
    }

    private void refreshAndSync() {
        refreshDisplay();
        // Broadcasting right after the rebuild sends slot contents and count data slots to the
        // client together.
        m_38946_();
    }

    /**
     * Tells the vault block entity to refresh its visuals after the stored contents change, but
     * only if it is still the same vault.
     */
    private void syncVaultVisuals() {
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        BlockEntity blockEntity = level.m_7702_(vaultPos);
        if (blockEntity instanceof AsymptoticVaultBlockEntity vaultBlockEntity && vaultId.equals(vaultBlockEntity.getVaultId())) {
            vaultBlockEntity.syncVisuals();
        }
    }

    private void refreshDisplay() {
        // Clears every slot and count first, so entries past the end of the list and buttons that
        // no longer apply don't linger.
        for (int i = 0; i < DISPLAY_SIZE; ++i) displayContainer.m_6836_(i, ItemStack.f_41583_);
        for (int i = 0; i < ENTRY_SLOTS; ++i) setDisplayCount(i, 0L);

        AsymptoticVaultStorage.VaultRecord record = getRecord();
        if (record == null) return;

        List<AsymptoticVaultStorage.Entry> entries = sortedEntries(record);
        int start = page * ENTRY_SLOTS;
        for (int i = 0; i < ENTRY_SLOTS; ++i) {
            int index = start + i;
            if (index >= entries.size()) break;
            AsymptoticVaultStorage.Entry entry = entries.get(index);
            displayContainer.m_6836_(i, entry.displayStack());
            setDisplayCount(i, entry.count);
        }

        // The previous button appears only from the second page on, and the next button only while
        // a later page exists.
        if (page > 0) {
            ItemStack previous = new ItemStack(Items.f_42412_);
            previous.m_41714_(Component.m_237113_("Previous Page").m_130940_(ChatFormatting.YELLOW));
            displayContainer.m_6836_(PREV_SLOT, previous);
        }

        ItemStack info = new ItemStack(AsymptoticVaultBootstrap.ASYMPTOTIC_VAULT_ITEM.get());
        info.m_41714_(Component.m_237113_("Stored " + record.totalCount()).m_130940_(ChatFormatting.AQUA));
        displayContainer.m_6836_(INFO_SLOT, info);

        ItemStack sort = new ItemStack(Items.f_42517_);
        sort.m_41714_(Component.m_237113_(sortMode == 1 ? "Sort: Name" : "Sort: Quantity").m_130940_(ChatFormatting.GRAY));
        displayContainer.m_6836_(SORT_SLOT, sort);

        if (page < maxPage(record)) {
            ItemStack next = new ItemStack(Items.f_42412_);
            // The label shows the current page and the total, counted from 1: page 0 of two pages
            // reads "Next Page 1/2".
            next.m_41714_(Component.m_237113_("Next Page " + (page + 1) + "/" + (maxPage(record) + 1)).m_130940_(ChatFormatting.YELLOW));
            displayContainer.m_6836_(NEXT_SLOT, next);
        }
    }

    /**
     * Stores the count as four unsigned 16-bit parts, lowest first; 70000 becomes 4464, 1, 0, 0.
     * getDisplayCount reverses this.
     */
    private void setDisplayCount(int entryIndex, long count) {
        int offset = entryIndex * 4;
        displayCountParts[offset] = (int) (count & 0xFFFFL);
        displayCountParts[offset + 1] = (int) ((count >>> 16) & 0xFFFFL);
        displayCountParts[offset + 2] = (int) ((count >>> 32) & 0xFFFFL);
        displayCountParts[offset + 3] = (int) ((count >>> 48) & 0xFFFFL);
    }

    /**
     * Display slots refuse both placing and picking up, so vanilla code paths can't move the
     * rendered stacks.
     */
    private static final class DisplaySlot extends Slot {
        private DisplaySlot(Container container, int index, int x, int y) {
            super(container, index, x, y);
        }

        @Override
        public boolean m_5857_(ItemStack stack) {
            return false;
        }

        @Override
        public boolean m_8010_(Player player) {
            return false;
        }
    }

    /**
     * Exposes one element of displayCountParts to the menu's data-slot sync. The server reads it
     * to send, and the client writes received values into it.
     */
    private final class CountDataSlot extends DataSlot {
        private final int index;

        private CountDataSlot(int index) {
            this.index = index;
        }

        @Override
        public int m_6501_() {
            return displayCountParts[index];
        }

        @Override
        public void m_6422_(int value) {
            displayCountParts[index] = value;
        }
    }
}
