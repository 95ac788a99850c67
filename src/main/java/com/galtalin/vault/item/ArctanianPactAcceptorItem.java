/*
 * Item subclass that only passes its properties on to Item.
 */
package com.galtalin.vault.item;

import net.minecraft.world.item.Item;

public class ArctanianPactAcceptorItem extends Item {
    public ArctanianPactAcceptorItem(Properties properties) {
        super(properties);
    }
}
