// Stand-in for the host class net.minecraft.world.item.DiggerItem: a plain replacement, not the original.
package net.minecraft.world.item;

import com.google.common.collect.Multimap;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.LivingEntity;

/** A mining tool: attack damage = given damage + tier bonus. */
public class DiggerItem extends TieredItem {
    private final Multimap<Attribute, AttributeModifier> defaultModifiers;

    protected DiggerItem(float attackDamage, float attackSpeed, Tier tier, Item.Properties properties) {
        super(tier, properties);
        this.defaultModifiers = weaponModifiers(attackDamage, attackSpeed);
    }

    // hurtEnemy: a tool used as a weapon wears by two
    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        stack.m_41622_(2, attacker, entity -> { });
        return true;
    }

    // getDefaultAttributeModifiers: damage and speed while held in the main hand
    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? defaultModifiers : super.m_7167_(slot);
    }
}
