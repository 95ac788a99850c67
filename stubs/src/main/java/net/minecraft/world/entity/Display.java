// Stand-in for the host class net.minecraft.world.entity.Display: a plain replacement, not the original.
package net.minecraft.world.entity;

import com.mojang.math.Transformation;

import net.minecraft.util.Brightness;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** An entity that only shows something: a transformation and a brightness override. */
public abstract class Display extends Entity {
    private Transformation transformation;
    private Brightness brightnessOverride;

    protected Display(EntityType<?> type, Level level) {
        super(type, level);
    }

    // setTransformation (private in the host; the mod calls it by reflection)
    private void m_269214_(Transformation transformation) {
        this.transformation = transformation;
    }

    // setBrightnessOverride (private in the host; the mod calls it by reflection)
    private void m_269586_(Brightness brightness) {
        this.brightnessOverride = brightness;
    }

    /** Shows an item stack. */
    public static class ItemDisplay extends Display {
        private ItemStack itemStack = ItemStack.f_41583_;
        private ItemDisplayContext itemTransform = ItemDisplayContext.NONE;

        public ItemDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }

        public ItemStack getItemStack() { return itemStack; }

        // setItemTransform (private in the host; the mod calls it by reflection)
        private void m_269028_(ItemDisplayContext context) {
            this.itemTransform = context;
        }

        public ItemDisplayContext getItemTransform() { return itemTransform; }

        // getSlot: slot 0 is the shown item
        @Override
        public SlotAccess m_141942_(int slot) {
            if (slot != 0) return SlotAccess.NULL;
            return new SlotAccess() {
                @Override
                public ItemStack get() { return itemStack; }

                @Override
                public boolean m_142104_(ItemStack stack) {
                    itemStack = stack;
                    return true;
                }
            };
        }
    }
}
