// Stand-in for the host class vazkii.patchouli.common.util.ItemStackUtil: a plain replacement, not the original.
package vazkii.patchouli.common.util;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Stack helpers. */
public final class ItemStackUtil {
    private ItemStackUtil() {
    }

    /** A key for a stack that is equal for stacks of the same item. */
    public static StackWrapper wrapStack(ItemStack stack) {
        return new StackWrapper(stack);
    }

    /** Wraps a stack so it can be a map key: equal when the items are the same. */
    public static final class StackWrapper {
        private final ItemStack stack;

        public StackWrapper(ItemStack stack) {
            this.stack = stack;
        }

        private Item item() {
            return stack.m_41720_();
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof StackWrapper wrapper && wrapper.item() == item();
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(item());
        }

        @Override
        public String toString() {
            return "StackWrapper[" + stack + "]";
        }
    }
}
