// Stand-in for the host class net.minecraft.world.inventory.Slot: a plain replacement, not the original.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** One slot of a menu: a view of one index of a container, drawn at x/y. */
public class Slot {
    private final int slot;
    // container
    public final Container f_40218_;
    // index: position in the menu's slot list, set when the menu adds the slot
    public int f_40219_;
    // x
    public final int f_40220_;
    // y
    public final int f_40221_;

    public Slot(Container container, int slot, int x, int y) {
        this.f_40218_ = container;
        this.slot = slot;
        this.f_40220_ = x;
        this.f_40221_ = y;
    }

    // onTake
    public void m_142406_(Player player, ItemStack stack) {
        m_6654_();
    }

    // mayPlace
    public boolean m_5857_(ItemStack stack) {
        return true;
    }

    // getItem
    public ItemStack m_7993_() {
        return f_40218_.m_8020_(slot);
    }

    // hasItem
    public boolean m_6657_() {
        return !m_7993_().m_41619_();
    }

    // set
    public void m_5852_(ItemStack stack) {
        f_40218_.m_6836_(slot, stack);
        m_6654_();
    }

    // setChanged
    public void m_6654_() {
        f_40218_.m_6596_();
    }

    // getMaxStackSize
    public int m_6641_() {
        return f_40218_.m_6893_();
    }

    // getMaxStackSize for a stack
    public int m_5866_(ItemStack stack) {
        return Math.min(m_6641_(), stack.m_41741_());
    }

    // remove: takes up to amount out of the slot
    public ItemStack m_6201_(int amount) {
        return f_40218_.m_7407_(slot, amount);
    }

    // mayPickup
    public boolean m_8010_(Player player) {
        return true;
    }

    // safeInsert: puts as much of the stack in as fits; returns what is left of it
    public ItemStack m_150659_(ItemStack stack, int amount) {
        if (stack.m_41619_() || !m_5857_(stack)) {
            return stack;
        }
        ItemStack current = m_7993_();
        int move = Math.min(Math.min(amount, stack.m_41613_()), m_5866_(stack) - current.m_41613_());
        if (move <= 0) {
            return stack;
        }
        if (current.m_41619_()) {
            m_5852_(stack.m_41620_(move));
        } else if (ItemStack.m_41728_(current, stack)) {
            stack.m_41774_(move);
            current.m_41769_(move);
            m_5852_(current);
        }
        return stack;
    }

    // safeTake: takes up to amount (never more than limit) if the player may pick it up
    public ItemStack m_150647_(int amount, int limit, Player player) {
        if (!m_8010_(player) || !m_6657_()) {
            return ItemStack.f_41583_;
        }
        ItemStack taken = m_6201_(Math.min(amount, limit));
        if (!taken.m_41619_()) {
            m_142406_(player, taken);
        }
        return taken;
    }
}
