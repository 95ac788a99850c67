// Stand-in for the host class net.minecraft.world.item.alchemy.PotionUtils: a plain replacement, not the original.
package net.minecraft.world.item.alchemy;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/** Reads and writes the potion a stack carries (its "Potion" tag). */
public class PotionUtils {
    // getPotion: null when the stack carries no known potion
    public static Potion m_43579_(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag == null ? null : Potion.m_43489_(tag.m_128461_("Potion"));
    }

    // setPotion
    public static ItemStack m_43549_(ItemStack stack, Potion potion) {
        stack.m_41784_().m_128359_("Potion", potion.getName());
        return stack;
    }
}
