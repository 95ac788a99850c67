/*
 * Common sword base for the starter weapons, fixing the iron tier, attack modifier 3 and attack
 * speed -2.4.
 */
package com.galtalin.vault.starter;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;

public abstract class BaseStarterWeaponItem extends SwordItem {
    protected BaseStarterWeaponItem(Item.Properties properties) {
        super(Tiers.IRON, 3, -2.4F, properties);
    }
}
