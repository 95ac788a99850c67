// Stand-in for the host class net.minecraft.world.item.DiggerItem: a plain replacement, not the original.
package net.minecraft.world.item;

import com.google.common.collect.Multimap;

import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.TierSortingRegistry;

/** A mining tool for the blocks of its mineable tag: attack damage = given damage + tier bonus. */
public class DiggerItem extends TieredItem {
    private final TagKey<Block> blocks;
    private final Multimap<Attribute, AttributeModifier> defaultModifiers;

    protected DiggerItem(float attackDamage, float attackSpeed, Tier tier, TagKey<Block> blocks, Item.Properties properties) {
        super(tier, properties);
        this.blocks = blocks;
        this.defaultModifiers = weaponModifiers(attackDamage, attackSpeed);
    }

    /** Forge: right for the drops of a block in its mineable tag that its tier is high enough for. */
    @Override
    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) {
        return state.m_204336_(blocks) && TierSortingRegistry.isCorrectTierForDrops(m_43314_(), state);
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
