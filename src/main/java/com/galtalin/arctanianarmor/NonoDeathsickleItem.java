/*
 * A charge-and-release sword. m_7203_ starts use unless the m_36335_ check reports this item. On
 * release, m_5551_ derives charge ticks from the use duration minus the remaining count. With
 * enough charge, it starts a cooldown and, when level.m_5776_() is false, spawns an afterimage
 * from the hand holding the stack and plays a sound.
 */
package com.galtalin.arctanianarmor;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/**
 * The Deathsickle weapon.
 *
 * <p>Right click starts a spear-style charge. Releasing only creates the projectile once
 * the player has charged past the minimum duration, then the item enters a brief
 * cooldown.</p>
 */
public class NonoDeathsickleItem extends SwordItem {
    /**
     * Passed to m_41524_ when a throw fires. Both m_7203_ and m_5551_ refuse to act while m_41519_
     * reports this item.
     */
    private static final int RIGHT_CLICK_COOLDOWN_TICKS = 30;
    /**
     * A release with count 71992 gives 8 used ticks and does nothing, while count 71990 gives 10
     * and throws.
     */
    private static final int MIN_THROW_CHARGE_TICKS = 10;

    public NonoDeathsickleItem(Properties properties) {
        super(Tiers.NETHERITE, 3, -2.4f, properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // While blocked, it returns m_19100_ without starting use, so no charge begins.
        if (player.m_36335_().m_41519_(this)) {
            return InteractionResultHolder.m_19100_(stack);
        }
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.SPEAR;
    }

    @Override
    public int m_8105_(ItemStack stack) {
        // m_5551_ subtracts count from this same method's result, so the two stay in step if the
        // duration changes.
        return 72000;
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int count) {
        if (!(entity instanceof Player player)) {
            return;
        }
        int usedTicks = m_8105_(stack) - count;
        // Both early exits come before the cooldown is set, so a short release costs nothing.
        if (usedTicks < MIN_THROW_CHARGE_TICKS || player.m_36335_().m_41519_(this)) {
            return;
        }

        // The cooldown is set before the m_5776_ branch, so it is applied whatever that check
        // returns.
        player.m_36335_().m_41524_(this, RIGHT_CLICK_COOLDOWN_TICKS);
        if (!level.m_5776_()) {
            // The hand is chosen by reference comparison of the off-hand stack with the released
            // stack. Any mismatch, including an equal but distinct stack, picks MAIN_HAND.
            NonoDeathsickleAfterimage.spawn(
                    level,
                    player,
                    player.m_21120_(InteractionHand.OFF_HAND) == stack ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND,
                    stack
            );
            // The sound is played only in the same branch as the spawn, using volume 0.75 and
            // pitch 1.18 in the SoundSource.PLAYERS category.
            level.m_6269_(
                    null,
                    player,
                    SoundEvents.f_12520_,
                    SoundSource.PLAYERS,
                    0.75F,
                    1.18F
            );
        }
    }
}
