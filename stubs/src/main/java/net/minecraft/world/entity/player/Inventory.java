// Stand-in for the host class net.minecraft.world.entity.player.Inventory: a plain replacement, not the original.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/**
 * A player's items: 36 main slots (0-8 the hotbar), 4 armour slots and the offhand. As a container,
 * slots 0-35 are the main ones, 36-39 the armour (feet to head) and 40 the offhand.
 */
public class Inventory implements Container {
    public static final int MAIN_SIZE = 36;
    public static final int HOTBAR_SIZE = 9;

    public final NonNullList<ItemStack> f_35974_ = filled(MAIN_SIZE); // items
    public final NonNullList<ItemStack> armor = filled(4);
    public final NonNullList<ItemStack> offhand = filled(1);
    public int f_35977_;          // selected: the hotbar slot in the main hand
    public final Player f_35978_; // player

    public Inventory(Player player) {
        this.f_35978_ = player;
    }

    private static NonNullList<ItemStack> filled(int size) {
        NonNullList<ItemStack> list = NonNullList.m_122779_();
        for (int i = 0; i < size; i++) list.add(ItemStack.f_41583_);
        return list;
    }

    /** The stack in the selected hotbar slot. */
    public ItemStack getSelected() {
        return f_35977_ >= 0 && f_35977_ < HOTBAR_SIZE ? f_35974_.get(f_35977_) : ItemStack.f_41583_;
    }

    // add: first tops up stacks of the same item (the selected slot, the offhand, then the main
    // slots in order), then fills empty main slots in order; the stack shrinks by what went in, and
    // true means all of it did
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        List<NonNullList<ItemStack>> lists = new ArrayList<>();
        List<Integer> slots = new ArrayList<>();
        lists.add(f_35974_);
        slots.add(f_35977_);
        lists.add(offhand);
        slots.add(0);
        for (int i = 0; i < MAIN_SIZE; i++) {
            lists.add(f_35974_);
            slots.add(i);
        }
        for (int i = 0; i < lists.size() && !stack.m_41619_(); i++) {
            ItemStack there = lists.get(i).get(slots.get(i));
            if (!there.m_41619_() && ItemStack.m_41728_(there, stack) && there.m_41613_() < there.m_41741_()) {
                int move = Math.min(stack.m_41613_(), there.m_41741_() - there.m_41613_());
                there.m_41769_(move);
                stack.m_41774_(move);
            }
        }
        for (int slot = 0; slot < MAIN_SIZE && !stack.m_41619_(); slot++) {
            if (f_35974_.get(slot).m_41619_()) {
                int move = Math.min(stack.m_41613_(), stack.m_41741_());
                f_35974_.set(slot, stack.m_255036_(move));
                stack.m_41774_(move);
            }
        }
        m_6596_();
        return stack.m_41619_();
    }

    /** Empties every slot and gives back what was in them (a death's drops). */
    public List<ItemStack> dropAll() {
        List<ItemStack> all = new ArrayList<>();
        for (NonNullList<ItemStack> list : List.of(f_35974_, armor, offhand)) {
            for (int i = 0; i < list.size(); i++) {
                if (!list.get(i).m_41619_()) all.add(list.get(i));
                list.set(i, ItemStack.f_41583_);
            }
        }
        m_6596_();
        return all;
    }

    /** The host's per-tick update of the items: each item's inventoryTick. */
    public void tick() {
        int slot = 0;
        for (NonNullList<ItemStack> list : List.of(f_35974_, armor, offhand)) {
            for (int i = 0; i < list.size(); i++, slot++) {
                ItemStack stack = list.get(i);
                if (!stack.m_41619_()) {
                    stack.m_41720_().m_6883_(stack, f_35978_.m_9236_(), f_35978_, i, list == f_35974_ && i == f_35977_);
                }
            }
        }
    }

    private NonNullList<ItemStack> listOf(int index) {
        if (index < MAIN_SIZE) return f_35974_;
        if (index < MAIN_SIZE + 4) return armor;
        return offhand;
    }

    private int localIndex(int index) {
        if (index < MAIN_SIZE) return index;
        if (index < MAIN_SIZE + 4) return index - MAIN_SIZE;
        return index - MAIN_SIZE - 4;
    }

    @Override
    public int m_6643_() { return MAIN_SIZE + 4 + 1; } // getContainerSize

    @Override
    public ItemStack m_8020_(int index) { // getItem
        return index < 0 || index >= m_6643_() ? ItemStack.f_41583_ : listOf(index).get(localIndex(index));
    }

    @Override
    public void m_6836_(int index, ItemStack stack) { // setItem
        if (index >= 0 && index < m_6643_()) listOf(index).set(localIndex(index), stack == null ? ItemStack.f_41583_ : stack);
    }

    @Override
    public void m_6596_() { } // setChanged

    @Override
    public ItemStack m_7407_(int index, int amount) { // removeItem
        ItemStack stack = m_8020_(index);
        if (stack.m_41619_() || amount <= 0) return ItemStack.f_41583_;
        ItemStack taken = stack.m_255036_(Math.min(amount, stack.m_41613_()));
        stack.m_41774_(taken.m_41613_());
        if (stack.m_41619_()) m_6836_(index, ItemStack.f_41583_);
        m_6596_();
        return taken;
    }

    @Override
    public ItemStack m_8016_(int index) { // removeItemNoUpdate
        ItemStack stack = m_8020_(index);
        m_6836_(index, ItemStack.f_41583_);
        return stack;
    }

    @Override
    public boolean m_6542_(Player player) { return !f_35978_.m_213877_() && player.m_20280_(f_35978_) <= 64.0D; } // stillValid

    @Override
    public void m_6211_() { dropAll(); } // clearContent
}
