// Stand-in for the host class net.minecraftforge.items.SlotItemHandler: a plain replacement, not the original.
package net.minecraftforge.items;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** A menu slot that shows one slot of an item handler instead of a container. */
public class SlotItemHandler extends Slot {
    private final ItemStackHandler itemHandler;
    private final int index;

    public SlotItemHandler(ItemStackHandler itemHandler, int index, int x, int y) {
        super(new SimpleContainer(0), index, x, y);
        this.itemHandler = itemHandler;
        this.index = index;
    }

    // mayPlace
    @Override
    public boolean m_5857_(ItemStack stack) {
        return !stack.m_41619_() && itemHandler.isItemValid(index, stack);
    }

    // getItem
    @Override
    public ItemStack m_7993_() {
        return itemHandler.getStackInSlot(index);
    }

    // set
    @Override
    public void m_5852_(ItemStack stack) {
        itemHandler.setStackInSlot(index, stack);
        m_6654_();
    }

    // setChanged: the handler reports its own changes
    @Override
    public void m_6654_() {
    }

    // getMaxStackSize
    @Override
    public int m_6641_() {
        return itemHandler.getSlotLimit(index);
    }

    // getMaxStackSize(stack)
    @Override
    public int m_5866_(ItemStack stack) {
        return Math.min(itemHandler.getSlotLimit(index), stack.m_41741_());
    }

    // mayPickup
    @Override
    public boolean m_8010_(Player player) {
        return !itemHandler.extractItem(index, 1, true).m_41619_();
    }

    // remove
    @Override
    public ItemStack m_6201_(int amount) {
        return itemHandler.extractItem(index, amount, false);
    }
}
