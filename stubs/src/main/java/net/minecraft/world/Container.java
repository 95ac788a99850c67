// Stand-in for the host class net.minecraft.world.Container: a plain replacement, not the original.
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** A fixed number of item slots (chests, furnaces, a player's inventory, menu grids). */
public interface Container {
    // getContainerSize
    int m_6643_();

    // getItem
    ItemStack m_8020_(int slot);

    // removeItem: takes up to amount from the slot
    ItemStack m_7407_(int slot, int amount);

    // removeItemNoUpdate: empties the slot and returns what was there
    ItemStack m_8016_(int slot);

    // setItem
    void m_6836_(int slot, ItemStack stack);

    // getMaxStackSize
    default int m_6893_() {
        return 64;
    }

    // setChanged
    void m_6596_();

    // stillValid
    boolean m_6542_(Player player);

    // clearContent
    void m_6211_();

    // countItem: total count of the given item over all slots
    default int m_18947_(Item item) {
        int total = 0;
        for (int i = 0; i < m_6643_(); i++) {
            ItemStack stack = m_8020_(i);
            if (stack.m_41720_().equals(item)) {
                total += stack.m_41613_();
            }
        }
        return total;
    }
}
