// Stand-in for the host class net.minecraft.world.Containers: a plain replacement, not the original.
package net.minecraft.world;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Helpers for spilling items into the world. */
public class Containers {
    // dropItemStack: spawns the stack as item entities at the point, in handfuls of at most a stack
    public static void m_18992_(Level level, double x, double y, double z, ItemStack stack) {
        while (!stack.m_41619_()) {
            ItemStack part = stack.m_41620_(Math.min(stack.m_41613_(), stack.m_41741_()));
            level.m_7967_(new ItemEntity(level, x, y, z, part));
        }
    }
}
