package com.galtalin.vault.item;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Right-click launches the user along the look direction, arms the shared launch fall protection
 * and starts a 2.5 s cooldown. Held in water it keeps the water effects up; ScoobsRiptidePassiveCleanup
 * takes them away again.
 */
public class ScoobsRiptideItem extends Item {
    /**
     * Read by ScoobsRiptideCooldownBypassHelper, in wall-clock ms.
     */
    private static final String RIGHT_COOLDOWN_KEY = "ScoobsRiptideRightCooldownUntilMs";
    private static final long RIGHT_COOLDOWN_MS = 2500L;
    private static final int RIGHT_COOLDOWN_TICKS = 50;
    private static final double LAUNCH_STRENGTH = 1.80D;
    private static final int WATER_EFFECT_TICKS = 60;

    public ScoobsRiptideItem(Item.Properties properties) {
        super(properties);
    }

    /**
     * Fraction of the right-click cooldown left, 0..1: the stack's ms deadline, or the vanilla
     * cooldown if that one is further along.
     */
    public static float cooldownPercent(Object player, Object stack) {
        return Math.max(
                ScoobsRiptideCooldownBypassHelper.cooldownPercent(null, stack),
                ScoobsRiptideServerFix.cooldownPercent(player, stack)
        );
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (ScoobsRiptideCooldownBypassHelper.isMsCooldownActive(stack, RIGHT_COOLDOWN_KEY)) {
            return InteractionResultHolder.m_19100_(stack);
        }
        if (level.m_5776_() || !(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResultHolder.m_19096_(stack);
        }

        stack.m_41784_().m_128356_(RIGHT_COOLDOWN_KEY, System.currentTimeMillis() + RIGHT_COOLDOWN_MS);
        ScoobsRiptideServerFix.applyCooldown(serverPlayer, stack, RIGHT_COOLDOWN_TICKS);

        Vec3 look = serverPlayer.m_20154_();
        serverPlayer.m_20334_(look.f_82479_ * LAUNCH_STRENGTH, look.f_82480_ * LAUNCH_STRENGTH, look.f_82481_ * LAUNCH_STRENGTH);
        serverPlayer.f_19864_ = true;
        // Any duration other than 12000 makes the helper take the launch velocity from the motion
        // just set.
        VoloIronVerdictCooldownHelper.markRightClickFallProtection(serverPlayer, RIGHT_COOLDOWN_MS);

        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        super.m_6883_(stack, level, entity, slot, selected);
        if (!selected || !(entity instanceof Player player)) {
            return;
        }
        ScoobsRiptideDripHelper.heldVanillaWaterParticles(player);
        if (level.m_5776_()) {
            return;
        }

        boolean lockedInWater = player.m_20069_();
        boolean slowFalling = VoloIronVerdictCooldownHelper.isLaunchFallProtectionArmed(player);
        if (lockedInWater) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19608_, WATER_EFFECT_TICKS, 0, true, false, true));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19593_, WATER_EFFECT_TICKS, 0, true, false, true));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19611_, WATER_EFFECT_TICKS, 0, true, false, true));
        }
        ScoobsRiptidePassiveCleanup.cleanup(player, lockedInWater, slowFalling);
    }
}
