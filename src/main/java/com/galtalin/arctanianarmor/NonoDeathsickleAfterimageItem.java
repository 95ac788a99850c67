package com.galtalin.arctanianarmor;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Display item used only by the Deathsickle afterimage projectile.
 */
public final class NonoDeathsickleAfterimageItem extends Item {
    public NonoDeathsickleAfterimageItem(Properties properties) {
        super(properties);
    }

    /**
     * Returns true for every stack, whatever its data.
     */
    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }
}
