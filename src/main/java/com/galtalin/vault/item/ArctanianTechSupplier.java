package com.galtalin.vault.item;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;

/**
 * Each get() builds a new item with default properties.
 */
public final class ArctanianTechSupplier implements Supplier<Item> {
    @Override
    public Item get() {
        return new ArctanianTechItem(new Item.Properties());
    }
}
