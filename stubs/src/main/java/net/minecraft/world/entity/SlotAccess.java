// Stand-in for the host class net.minecraft.world.entity.SlotAccess: a plain replacement, not the original.
package net.minecraft.world.entity;

import net.minecraft.world.item.ItemStack;

/** A handle on one item slot of an entity. */
public interface SlotAccess {
    /** The handle of a slot the entity does not have: empty, and refuses every stack. */
    SlotAccess NULL = new SlotAccess() {
        @Override
        public ItemStack get() { return ItemStack.f_41583_; }

        @Override
        public boolean m_142104_(ItemStack stack) { return false; }
    };

    ItemStack get();

    boolean m_142104_(ItemStack stack); // set: true when the slot took the stack
}
