package com.galtalin.vault.item;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;

/**
 * Each get() builds a new item with default properties, typed as Object.
 */
public final class ArctanianTechSupplier implements Supplier<Object> {
    @Override
    public Object get() {
        return new ArctanianTechItem(new Item.Properties());
    }
}
