/*
 * A sword whose right-click use charges without limit and reports progress to
 * ObsidianRipstickEffects. Each use tick sends the elapsed ticks to updateCharge, and release
 * sends the final count together with the optimal threshold. For the main hand, its attribute map
 * is replaced by a fixed pair of modifiers; other slots keep the parent map.
 */
package com.galtalin.arctanianarmor;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/**
 * Obsidian Ripstick.
 *
 * <p>Right-click to charge (spear animation). The charge is reported while held and
 * resolved on release; see {@link ObsidianRipstickEffects}.
 */
public class ObsidianRipstickItem extends SwordItem {

    /** Use duration; effectively an unlimited right-click charge. */
    private static final int USE_DURATION_TICKS = 72000;
    /** Optimal-charge threshold (ticks) passed to the release effect. */
    private static final int OPTIMAL_CHARGE_TICKS = 24;

    /**
     * For MAINHAND, the parent's attribute map built from these arguments is replaced by m_7167_
     * below. Other slots still use it.
     */
    public ObsidianRipstickItem(Properties properties) {
        super(Tiers.NETHERITE, 3, -2.4f, properties);
    }

    // ── Right-click charge (spear animation) ──────────────────────────────────

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Use starts without any gating here; any cooldown or charge rules live in
        // ObsidianRipstickEffects.
        ItemStack stack = player.m_21120_(hand);
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.SPEAR;
    }

    @Override
    public int m_8105_(ItemStack stack) {
        return USE_DURATION_TICKS;
    }

    // ── Charge-and-release ────────────────────────────────────────────────────

    @Override
    public void m_5929_(Level level, LivingEntity entity, ItemStack stack, int count) {
        if (entity instanceof Player player) {
            // Elapsed ticks are the duration minus the remaining count, so count 71976 reports 24,
            // the optimal threshold.
            ObsidianRipstickEffects.updateCharge(level, player, stack, USE_DURATION_TICKS - count);
        }
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int count) {
        if (entity instanceof Player player) {
            // Release uses the same formula and runs on whichever side calls it, since no level
            // check is made here.
            ObsidianRipstickEffects.release(level, player, stack, USE_DURATION_TICKS - count,
                    OPTIMAL_CHARGE_TICKS);
        }
    }

    // ── Attributes ────────────────────────────────────────────────────────────
    //
    // MAINHAND: +8.5 attack damage, -2.4 attack speed.
    // All other slots: the parent map.

    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        if (slot == EquipmentSlot.MAINHAND) {
            // A new immutable map is built on each call, using the ids Item.f_41374_ and
            // Item.f_41375_ for the two modifiers.
            ImmutableMultimap.Builder<Attribute, AttributeModifier> builder = ImmutableMultimap.builder();
            builder.put(Attributes.f_22281_,
                    new AttributeModifier(Item.f_41374_,  "Weapon modifier", 8.5, AttributeModifier.Operation.ADDITION));
            builder.put(Attributes.f_22283_,
                    new AttributeModifier(Item.f_41375_,   "Weapon modifier", -2.4, AttributeModifier.Operation.ADDITION));
            return builder.build();
        }
        // Every slot other than MAINHAND gets the parent's map unchanged.
        return super.m_7167_(slot);
    }
}
