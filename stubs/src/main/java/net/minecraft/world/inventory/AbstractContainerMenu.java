// Stand-in for the host class net.minecraft.world.inventory.AbstractContainerMenu: a plain replacement, not the original.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * An open container screen's logic: its slots, the stack on the cursor, synced int values, and the
 * handling of clicks. Changes found by broadcastChanges go to the synchronizer, if one is set.
 */
public abstract class AbstractContainerMenu {
    private static final int SLOT_CLICKED_OUTSIDE = -999;

    // slots
    public final NonNullList<Slot> f_38839_ = NonNullList.m_122779_();
    // containerId
    public final int f_38840_;
    private final MenuType<?> menuType;
    private final List<ItemStack> lastSlots = new ArrayList<>();
    private final List<DataSlot> dataSlots = new ArrayList<>();
    private ItemStack carried = ItemStack.f_41583_;
    private ItemStack lastCarried = ItemStack.f_41583_;
    private ContainerSynchronizer synchronizer;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.f_38840_ = containerId;
    }

    // getType: menus without a type (the player's own inventory) cannot be asked
    public MenuType<?> m_6772_() {
        if (menuType == null) {
            throw new UnsupportedOperationException("Unable to construct this menu by type");
        }
        return menuType;
    }

    // stillValid
    public abstract boolean m_6875_(Player player);

    // quickMoveStack: shift-click on a slot; returns what was moved, empty when nothing more can move
    public abstract ItemStack m_7648_(Player player, int index);

    // addSlot
    protected Slot m_38897_(Slot slot) {
        slot.f_40219_ = f_38839_.size();
        f_38839_.add(slot);
        lastSlots.add(ItemStack.f_41583_);
        return slot;
    }

    // addDataSlot
    protected DataSlot m_38895_(DataSlot dataSlot) {
        dataSlots.add(dataSlot);
        return dataSlot;
    }

    // addDataSlots
    protected void m_38884_(ContainerData data) {
        for (int i = 0; i < data.m_6499_(); i++) {
            m_38895_(DataSlot.m_39401_(data, i));
        }
    }

    /** Stand-in helper: the player's main inventory (3 rows) and hotbar, at the usual screen places. */
    protected void addPlayerSlots(Inventory inventory) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                m_38897_(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            m_38897_(new Slot(inventory, col, 8 + col * 18, 142));
        }
    }

    /** Stand-in helper for stillValid: the player is within 8 blocks of the menu's block (true without one). */
    protected static boolean stillValidNear(ContainerLevelAccess access, Player player) {
        return access.m_39299_((level, pos) -> player.m_20275_(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D) <= 64.0D, true);
    }

    // getCarried
    public ItemStack m_142621_() {
        return carried;
    }

    // clickMenuButton
    public boolean m_6366_(Player player, int id) {
        return false;
    }

    // slotsChanged
    public void m_6199_(Container container) {
        m_38946_();
    }

    /** Starts sending this menu's changes to the given synchronizer, beginning with everything. */
    public void setSynchronizer(ContainerSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
        List<ItemStack> items = new ArrayList<>();
        for (int i = 0; i < f_38839_.size(); i++) {
            ItemStack copy = f_38839_.get(i).m_7993_().m_41777_();
            lastSlots.set(i, copy);
            items.add(copy);
        }
        lastCarried = carried.m_41777_();
        int[] data = new int[dataSlots.size()];
        for (int i = 0; i < data.length; i++) {
            dataSlots.get(i).m_39409_();
            data[i] = dataSlots.get(i).m_6501_();
        }
        synchronizer.sendInitialData(this, items, lastCarried, data);
    }

    // broadcastChanges: sends every slot, cursor and data value that changed since the last call
    public void m_38946_() {
        for (int i = 0; i < f_38839_.size(); i++) {
            ItemStack current = f_38839_.get(i).m_7993_();
            if (!ItemStack.m_41746_(lastSlots.get(i), current)) {
                ItemStack copy = current.m_41777_();
                lastSlots.set(i, copy);
                if (synchronizer != null) {
                    synchronizer.sendSlotChange(this, i, copy);
                }
            }
        }
        if (!ItemStack.m_41746_(lastCarried, carried)) {
            lastCarried = carried.m_41777_();
            if (synchronizer != null) {
                synchronizer.sendCarriedChange(this, lastCarried);
            }
        }
        for (int i = 0; i < dataSlots.size(); i++) {
            DataSlot dataSlot = dataSlots.get(i);
            if (dataSlot.m_39409_() && synchronizer != null) {
                synchronizer.sendDataChange(this, i, dataSlot.m_6501_());
            }
        }
    }

    /** Client side: the server's full contents arrived. */
    public void initializeContents(List<ItemStack> items, ItemStack carried) {
        for (int i = 0; i < items.size() && i < f_38839_.size(); i++) {
            f_38839_.get(i).m_5852_(items.get(i));
        }
        this.carried = carried;
    }

    // setCarried: client side, the server's cursor stack changed
    public void m_142503_(ItemStack stack) {
        this.carried = stack;
    }

    /** Client side: one slot changed on the server. */
    public void setItem(int slotId, ItemStack stack) {
        f_38839_.get(slotId).m_5852_(stack);
    }

    // setData: client side, one synced value changed on the server
    public void m_7511_(int id, int value) {
        dataSlots.get(id).m_6422_(value);
    }

    // clicked
    public void m_150399_(int slotId, int button, ClickType clickType, Player player) {
        if ((clickType == ClickType.PICKUP || clickType == ClickType.QUICK_MOVE) && (button == 0 || button == 1)) {
            if (slotId == SLOT_CLICKED_OUTSIDE) {
                if (!carried.m_41619_()) {
                    player.m_36176_(button == 0 ? carried : carried.m_41620_(1), true);
                    if (button == 0) {
                        carried = ItemStack.f_41583_;
                    }
                }
            } else if (clickType == ClickType.QUICK_MOVE) {
                if (slotId < 0) {
                    return;
                }
                Slot slot = f_38839_.get(slotId);
                if (!slot.m_8010_(player)) {
                    return;
                }
                ItemStack moved = m_7648_(player, slotId);
                while (!moved.m_41619_() && ItemStack.m_41656_(slot.m_7993_(), moved)) {
                    moved = m_7648_(player, slotId);
                }
            } else if (slotId >= 0) {
                pickup(f_38839_.get(slotId), button, player);
            }
        } else if (clickType == ClickType.SWAP && slotId >= 0) {
            swap(f_38839_.get(slotId), button, player);
        } else if (clickType == ClickType.THROW && carried.m_41619_() && slotId >= 0) {
            Slot slot = f_38839_.get(slotId);
            int amount = button == 0 ? 1 : slot.m_7993_().m_41613_();
            ItemStack taken = slot.m_150647_(amount, Integer.MAX_VALUE, player);
            if (!taken.m_41619_()) {
                player.m_36176_(taken, true);
            }
        }
    }

    // left click (button 0) moves whole stacks, right click (button 1) one item or half a stack
    private void pickup(Slot slot, int button, Player player) {
        ItemStack inSlot = slot.m_7993_();
        if (inSlot.m_41619_()) {
            if (!carried.m_41619_()) {
                carried = slot.m_150659_(carried, button == 0 ? carried.m_41613_() : 1);
            }
        } else if (slot.m_8010_(player)) {
            if (carried.m_41619_()) {
                int amount = button == 0 ? inSlot.m_41613_() : (inSlot.m_41613_() + 1) / 2;
                carried = slot.m_150647_(amount, Integer.MAX_VALUE, player);
            } else if (slot.m_5857_(carried)) {
                if (ItemStack.m_41728_(inSlot, carried)) {
                    carried = slot.m_150659_(carried, button == 0 ? carried.m_41613_() : 1);
                } else if (carried.m_41613_() <= slot.m_5866_(carried)) {
                    slot.m_5852_(carried);
                    carried = inSlot;
                }
            } else if (ItemStack.m_41728_(inSlot, carried)) {
                ItemStack taken = slot.m_150647_(inSlot.m_41613_(), carried.m_41741_() - carried.m_41613_(), player);
                carried.m_41769_(taken.m_41613_());
            }
        }
        slot.m_6654_();
    }

    // number keys: exchange the slot with hotbar slot `button`
    private void swap(Slot slot, int button, Player player) {
        Inventory inventory = player.m_150109_();
        ItemStack hotbar = inventory.m_8020_(button);
        ItemStack inSlot = slot.m_7993_();
        if (hotbar.m_41619_() && inSlot.m_41619_()) {
            return;
        }
        if (hotbar.m_41619_()) {
            if (slot.m_8010_(player)) {
                inventory.m_6836_(button, inSlot);
                slot.m_5852_(ItemStack.f_41583_);
                slot.m_142406_(player, inSlot);
            }
        } else if (inSlot.m_41619_()) {
            if (slot.m_5857_(hotbar)) {
                int max = slot.m_5866_(hotbar);
                if (hotbar.m_41613_() > max) {
                    slot.m_5852_(hotbar.m_41620_(max));
                } else {
                    inventory.m_6836_(button, ItemStack.f_41583_);
                    slot.m_5852_(hotbar);
                }
            }
        } else if (slot.m_8010_(player) && slot.m_5857_(hotbar)) {
            int max = slot.m_5866_(hotbar);
            if (hotbar.m_41613_() > max) {
                slot.m_5852_(hotbar.m_41620_(max));
                slot.m_142406_(player, inSlot);
                if (!inventory.m_36054_(inSlot)) {
                    player.m_36176_(inSlot, true);
                }
            } else {
                inventory.m_6836_(button, inSlot);
                slot.m_5852_(hotbar);
                slot.m_142406_(player, inSlot);
            }
        }
    }

    // removed: the menu closes; whatever is on the cursor goes back to the player
    public void m_6877_(Player player) {
        if (!carried.m_41619_()) {
            if (!player.m_150109_().m_36054_(carried)) {
                player.m_36176_(carried, false);
            }
            carried = ItemStack.f_41583_;
        }
    }

    // clearContainer: gives everything in the container back to the player
    protected void m_150411_(Player player, Container container) {
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8016_(i);
            if (!stack.m_41619_() && !player.m_150109_().m_36054_(stack)) {
                player.m_36176_(stack, false);
            }
        }
    }

    // moveItemStackTo: merges into matching stacks in [start, end), then into the first free slot
    protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.m_41753_()) {
            for (int i = reverse ? end - 1 : start; !stack.m_41619_() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
                Slot slot = f_38839_.get(i);
                ItemStack target = slot.m_7993_();
                if (!target.m_41619_() && ItemStack.m_41728_(stack, target)) {
                    int total = target.m_41613_() + stack.m_41613_();
                    int max = slot.m_5866_(target);
                    if (total <= max) {
                        stack.m_41764_(0);
                        target.m_41764_(total);
                        slot.m_6654_();
                        moved = true;
                    } else if (target.m_41613_() < max) {
                        stack.m_41774_(max - target.m_41613_());
                        target.m_41764_(max);
                        slot.m_6654_();
                        moved = true;
                    }
                }
            }
        }
        if (!stack.m_41619_()) {
            for (int i = reverse ? end - 1 : start; reverse ? i >= start : i < end; i += reverse ? -1 : 1) {
                Slot slot = f_38839_.get(i);
                if (slot.m_7993_().m_41619_() && slot.m_5857_(stack)) {
                    int max = slot.m_5866_(stack);
                    slot.m_5852_(stack.m_41620_(Math.min(max, stack.m_41613_())));
                    slot.m_6654_();
                    moved = true;
                    break;
                }
            }
        }
        return moved;
    }

    /**
     * Stand-in helper for quickMoveStack: the menu's own slots [0, ownSlots) go to the player's 36 slots
     * after them (last first); the player's stacks go into [0, inputEnd).
     */
    protected ItemStack quickMoveWithPlayer(Player player, int index, int ownSlots, int inputEnd) {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) {
            return ItemStack.f_41583_;
        }
        ItemStack stack = slot.m_7993_();
        ItemStack original = stack.m_41777_();
        boolean moved = index < ownSlots
                ? m_38903_(stack, ownSlots, ownSlots + 36, true)
                : m_38903_(stack, 0, inputEnd, false);
        return moved ? finishQuickMove(player, slot, stack, original) : ItemStack.f_41583_;
    }

    /**
     * Stand-in helper for quickMoveStack: stacks go between the player's main inventory (27 slots from
     * playerStart) and hotbar (the 9 after); other slots' stacks go anywhere in those 36 (from the end if reverse).
     */
    protected ItemStack quickMoveAroundPlayer(Player player, int index, int playerStart, boolean reverse) {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) {
            return ItemStack.f_41583_;
        }
        ItemStack stack = slot.m_7993_();
        ItemStack original = stack.m_41777_();
        int hotbar = playerStart + 27;
        int end = playerStart + 36;
        boolean moved;
        if (index >= playerStart && index < hotbar) {
            moved = m_38903_(stack, hotbar, end, false);
        } else if (index >= hotbar && index < end) {
            moved = m_38903_(stack, playerStart, hotbar, false);
        } else {
            moved = m_38903_(stack, playerStart, end, reverse);
        }
        return moved ? finishQuickMove(player, slot, stack, original) : ItemStack.f_41583_;
    }

    // after a quick move, updates the slot; returns what moved (empty when nothing did)
    private ItemStack finishQuickMove(Player player, Slot slot, ItemStack stack, ItemStack original) {
        if (stack.m_41619_()) {
            slot.m_5852_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }
        if (stack.m_41613_() == original.m_41613_()) {
            return ItemStack.f_41583_;
        }
        slot.m_142406_(player, stack);
        return original;
    }

    /** Stand-in helper: client-side holder of a menu's synced values. */
    static final class IntArrayData implements ContainerData {
        private final int[] values;

        IntArrayData(int size) {
            this.values = new int[size];
        }

        @Override
        public int m_6413_(int index) {
            return values[index];
        }

        @Override
        public void m_8050_(int index, int value) {
            values[index] = value;
        }

        @Override
        public int m_6499_() {
            return values.length;
        }
    }
}
