/*
 * Defines the hammer as an AxeItem with the netherite tier, an attack damage modifier of 7.0 and
 * an attack speed modifier of -3.3.
 */
package com.galtalin.vault.item;

import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Tiers;

public class ArctanianHammerItem extends AxeItem {
    public static final float HAMMER_ATTACK_DAMAGE_MODIFIER = 7.0F;
    public static final float HAMMER_ATTACK_SPEED_MODIFIER = -3.3F;

    public ArctanianHammerItem(Item.Properties properties) {
        super(Tiers.NETHERITE, HAMMER_ATTACK_DAMAGE_MODIFIER, HAMMER_ATTACK_SPEED_MODIFIER, properties);
    }
}
