/*
 * Defines a netherite-tier axe whose overridden m_7203_ either returns the stack early or calls
 * m_6672_ with the hand, whose m_6164_ reports the SPEAR animation, and whose m_5551_ passes every
 * call on to BattleaxeThrowHooks.release.
 */
package com.galtalin.arctanianarmor;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

public class ArctanianBattleaxeItem extends AxeItem {
    public static final int KNOCKBACK_IMMUNITY_MS = 0;
    /**
     * COOLDOWN_TICKS is the same 15000 ms counted at 50 ms per tick (15000 / 50 = 300), so
     * changing one means changing the other.
     */
    public static final int COOLDOWN_MS = 15000;
    public static final int COOLDOWN_TICKS = 300;

    public ArctanianBattleaxeItem(Item.Properties props) {
        super(Tiers.NETHERITE, 5.0F, -2.8F, props);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (player.m_36335_().m_41519_(stack.m_41720_()))
            return InteractionResultHolder.m_19100_(stack);
        // The second guard blocks once m_41773_ is within one of m_41776_; with m_41776_ at 100, a
        // value of 99 or more already returns early.
        if (stack.m_41773_() >= stack.m_41776_() - 1)
            return InteractionResultHolder.m_19100_(stack);
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override public UseAnim m_6164_(ItemStack stack) { return UseAnim.SPEAR; }
    @Override public int m_8105_(ItemStack stack) { return 72000; }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity living, int timeLeft) {
        // All release handling lives in BattleaxeThrowHooks, which receives timeLeft exactly as
        // given.
        BattleaxeThrowHooks.release(stack, level, living, timeLeft);
    }
}
