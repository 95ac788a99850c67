/*
 * Shows the entries stored on a drop-pick item, held in one hand, as a paged view that cannot be
 * edited. The constructor adds 54 display slots backed by a SimpleContainer, then 36
 * player-inventory slots, and calls refreshDisplay to fill the display from DropPickStorage for
 * the current page. Clicks and quick-moves on the 54 display slots skip normal slot handling.
 * Where f_46443_ is false they go to handleVaultClick, which turns the page or withdraws an entry,
 * clamps the page, rebuilds the display and calls m_38946_. The page field is the state that
 * handleVaultClick and refreshDisplay share.
 */
package com.galtalin.vault.menu;

import com.galtalin.vault.registry.ModItems;
import com.galtalin.vault.registry.ModMenus;
import com.galtalin.vault.storage.DropPickStorage;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class DropPickMenu extends AbstractContainerMenu {
    /**
     * The 54 display slots are 6 rows of 9. Slots 0 to 44 show entries, 45 is previous page, 49 is
     * page info and 53 is next page.
     */
    private static final int VAULT_SIZE = 54;
    private static final int ENTRY_SLOTS = 45;
    private static final int PREV_SLOT = 45;
    private static final int INFO_SLOT = 49;
    private static final int NEXT_SLOT = 53;

    private final Inventory playerInventory;
    private final Player player;
    private final InteractionHand hand;
    /**
     * Holds only stacks generated from storage and is rebuilt on each refresh. Nothing in it is
     * written back to the tool.
     */
    private final SimpleContainer displayContainer = new SimpleContainer(VAULT_SIZE);

    private int page = 0;

    /**
     * Reads the hand from the buffer with m_130066_, so the opener must write an InteractionHand
     * in the matching form.
     */
    public DropPickMenu(int id, Inventory playerInventory, FriendlyByteBuf buf) {
        this(id, playerInventory, buf.m_130066_(InteractionHand.class));
    }

    public DropPickMenu(int id, Inventory playerInventory, InteractionHand hand) {
        super(ModMenus.DROP_PICK_MENU.get(), id);
        this.playerInventory = playerInventory;
        this.player = playerInventory.f_35978_;
        this.hand = hand;

        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 9; col++) {
                // Display slots are added before the player slots, so a slot's container index
                // equals its menu slot id. For example, row 5 col 0 gives 45, which is PREV_SLOT.
                int slot = col + row * 9;
                // Both overrides return false for every stack and player, so normal slot logic can
                // neither place nor take anything here.
                m_38897_(new Slot(displayContainer, slot, 8 + col * 18, 18 + row * 18) {
                    @Override
                    public boolean m_5857_(ItemStack stack) {
                        return false;
                    }

                    @Override
                    public boolean m_8010_(Player player) {
                        return false;
                    }
                });
            }
        }

        // The three main rows use inventory indices 9 to 35 and the hotbar uses 0 to 8. Together
        // they become menu ids 54 to 89.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                m_38897_(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, 140 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            m_38897_(new Slot(playerInventory, col, 8 + col * 18, 198));
        }

        refreshDisplay();
    }

    @Override
    public boolean m_6875_(Player player) {
        // The menu stays valid only while the same hand still holds a DROP_PICK item.
        return player.m_21120_(hand).m_150930_(ModItems.DROP_PICK.get());
    }

    @Override
    public void m_150399_(int slotId, int button, ClickType clickType, Player player) {
        // Ids 0 to 53 never reach super, so display stacks can't be picked up. Player slots and
        // negative ids go to the normal handling.
        if (slotId >= 0 && slotId < VAULT_SIZE) {
            if (!player.m_9236_().f_46443_) {
                handleVaultClick(slotId, clickType, player);
            }
            return;
        }
        super.m_150399_(slotId, button, clickType, player);
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // Returns an empty stack for every index, so shift-clicking player slots moves nothing.
        // Display slots are treated as a QUICK_MOVE click.
        if (index >= 0 && index < VAULT_SIZE) {
            if (!player.m_9236_().f_46443_) {
                handleVaultClick(index, ClickType.QUICK_MOVE, player);
            }
            return ItemStack.f_41583_;
        }
        return ItemStack.f_41583_;
    }

    private void handleVaultClick(int slotId, ClickType clickType, Player player) {
        // Re-checks the held item because the click can arrive after the hand's item has changed.
        ItemStack tool = player.m_21120_(hand);
        if (!tool.m_150930_(ModItems.DROP_PICK.get())) {
            return;
        }

        // At page 0 the page stays put, but the display is still rebuilt and sent.
        if (slotId == PREV_SLOT) {
            if (page > 0) {
                page--;
            }
            refreshDisplay();
            m_38946_();
            return;
        }
        if (slotId == NEXT_SLOT) {
            int maxPage = maxPage(tool);
            if (page < maxPage) {
                page++;
            }
            refreshDisplay();
            m_38946_();
            return;
        }
        if (slotId == INFO_SLOT) {
            return;
        }

        // Filler slots 46 to 48 and 50 to 52 do nothing.
        if (slotId >= ENTRY_SLOTS) {
            return;
        }

        List<DropPickStorage.Entry> entries = DropPickStorage.getEntries(tool);
        // Maps the slot to a storage index. For example, page 2 slot 3 gives 2*45+3 = 93, and an
        // index past the end is ignored.
        int index = page * ENTRY_SLOTS + slotId;
        if (index < 0 || index >= entries.size()) {
            return;
        }

        // Shift-click withdraws everything, a normal click one stack.
        DropPickStorage.Entry entry = entries.get(index);
        // A normal click asks for one max-size stack of the entry's item, for example 64.
        long amount = clickType == ClickType.QUICK_MOVE ? Long.MAX_VALUE : new ItemStack(entry.item()).m_41741_();
        long extracted = DropPickStorage.withdrawToPlayer(tool, entry.id(), player, amount);
        // When something was withdrawn, m_38946_ is also called on the player's f_36095_ menu, not
        // only on this one.
        if (extracted > 0L && player instanceof ServerPlayer serverPlayer) {
            serverPlayer.f_36095_.m_38946_();
        }

        // A withdrawal can empty an entry and remove the last page, so the page is clamped before
        // the rebuild.
        int maxPage = maxPage(tool);
        if (page > maxPage) {
            page = maxPage;
        }
        refreshDisplay();
        m_38946_();
    }

    private int maxPage(ItemStack tool) {
        int entries = DropPickStorage.getEntries(tool).size();
        // Gives the zero-based last page. With 0 entries, (-1)/45 truncates to 0. With 45 entries
        // it is 0, with 46 it is 1, and with 91 it is 2.
        return Math.max(0, (entries - 1) / ENTRY_SLOTS);
    }

    private void refreshDisplay() {
        for (int i = 0; i < VAULT_SIZE; i++) {
            // Clears every slot first so entries and buttons from the previous page don't linger.
            displayContainer.m_6836_(i, ItemStack.f_41583_);
        }

        ItemStack tool = player.m_21120_(hand);
        if (!tool.m_150930_(ModItems.DROP_PICK.get())) {
            return;
        }

        List<DropPickStorage.Entry> entries = DropPickStorage.getEntries(tool);
        int start = page * ENTRY_SLOTS;
        for (int i = 0; i < ENTRY_SLOTS; i++) {
            int entryIndex = start + i;
            if (entryIndex >= entries.size()) {
                break;
            }
            DropPickStorage.Entry entry = entries.get(entryIndex);
            // The shown count is capped at the item's max stack size, and the real count goes into
            // the name. For example, 1000 of a 64-stack item shows 64 named "id x1000".
            ItemStack display = new ItemStack(entry.item(), (int) Math.min(entry.count(), new ItemStack(entry.item()).m_41741_()));
            display.m_41714_(Component.m_237113_(entry.id() + " x" + entry.count()).m_130940_(ChatFormatting.AQUA));
            displayContainer.m_6836_(i, display);
        }

        // Previous and next buttons appear only when such a page exists. The info item is always
        // set.
        if (page > 0) {
            ItemStack prev = new ItemStack(Items.f_42412_);
            prev.m_41714_(Component.m_237113_("Previous Page").m_130940_(ChatFormatting.YELLOW));
            displayContainer.m_6836_(PREV_SLOT, prev);
        }

        ItemStack info = new ItemStack(Items.f_42517_);
        info.m_41714_(Component.m_237113_("Page " + (page + 1) + " / " + (maxPage(tool) + 1)).m_130940_(ChatFormatting.GRAY));
        displayContainer.m_6836_(INFO_SLOT, info);

        if (page < maxPage(tool)) {
            ItemStack next = new ItemStack(Items.f_42412_);
            next.m_41714_(Component.m_237113_("Next Page").m_130940_(ChatFormatting.YELLOW));
            displayContainer.m_6836_(NEXT_SLOT, next);
        }
    }
}
