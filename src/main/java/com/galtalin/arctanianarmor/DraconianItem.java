/*
 * Defines a netherite-tier sword whose use action starts the player using the item, puts the item
 * on a 60-tick cooldown and, when the level's f_46443_ flag is set, fires two visual effects
 * looked up by class name. A call while the cooldown is active returns early, starting neither use
 * nor effects.
 */
package com.galtalin.arctanianarmor;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.level.Level;

public class DraconianItem extends SwordItem {

    private static final int RIGHT_CLICK_COOLDOWN_TICKS = 18;

    public DraconianItem(Item.Properties props) {
        // Netherite tier with attack bonus 3 and attack speed modifier -2.75.
        super(Tiers.NETHERITE, 3, -2.75f, props);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(
            Level level,
            Player player,
            InteractionHand hand
    ) {
        ItemStack stack = player.m_21120_(hand);

        ItemCooldowns cooldowns = player.m_36335_();

        /* =====================================================
         * すでにクールダウン中なら無効
         * ===================================================== */

        if (cooldowns != null && cooldowns.m_41519_(this)) {
            return InteractionResultHolder.m_19100_(stack);
        }

        /* =====================================================
         * 右クリック動作
         * ===================================================== */

        player.m_6672_(hand);

        /* =====================================================
         * 新規クールダウン開始
         * ===================================================== */

        if (cooldowns != null) {
            // 60 ticks is three seconds at the game's 20 ticks per second.
            cooldowns.m_41524_(this, 60);
        }

        /* =====================================================
         * 見た目演出
         * ===================================================== */

        if (level != null && level.f_46443_) {
            // The crescent is triggered before the arm swing; each catches its own failures, so
            // one failing does not stop the other.
            triggerClientCrescent(level, player);
            triggerClientRightClickSwing();
        }

        return InteractionResultHolder.m_19096_(stack);
    }

    /* =========================================================
     * クライアント専用処理
     * ========================================================= */

    private static void triggerClientCrescent(Object level, Object player) {
        // The client class is resolved by name at call time, so this item class holds no direct
        // reference to it; if the class or method is missing or the call throws, the effect is
        // skipped silently.
        try {
            final Class<?> slashClass = Class.forName("com.galtalin.vault.client.DraconianCrescentSlash");
            final java.lang.reflect.Method trigger = slashClass.getMethod("trigger", Object.class, Object.class);
            trigger.invoke(null, level, player);
        } catch (Throwable ignored) {
        }
    }

    private static void triggerClientRightClickSwing() {
        // Same reflective pattern, calling the static no-argument triggerRightClickSlash.
        try {
            final Class<?> bridgeClass = Class.forName("com.galtalin.vault.client.DraconianAttackAnimBridge");
            final java.lang.reflect.Method trigger = bridgeClass.getMethod("triggerRightClickSlash");
            trigger.invoke(null);
        } catch (Throwable ignored) {
        }
    }
}
