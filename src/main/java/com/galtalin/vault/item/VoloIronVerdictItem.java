/*
 * Netherite-tier axe, passing 7 and −3.2 to AxeItem, whose m_7203_ override stamps a timestamp
 * into the stack's tag and calls m_6672_ on the player. On a ServerLevel with a ServerPlayer it
 * also records fall protection through VoloIronVerdictCooldownHelper. It then launches the player
 * opposite to the look direction and spawns two particle bursts ahead. When level.m_5776_() is
 * false, the helper's beforeRightClick check runs first, and a refusal returns before any of this.
 * Tag, velocity and particle steps each swallow their own errors, so a failure skips only that
 * step.
 */
package com.galtalin.vault.item;

import java.lang.reflect.Field;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class VoloIronVerdictItem extends AxeItem {

    /**
     * Tag key holding System.currentTimeMillis() from the latest stamp. Each use overwrites it.
     */
    public static final String SLAM_TOKEN = "VoloIronVerdictSlamToken";

    /**
     * Each velocity component is the negated look component × 2.15. Looking straight down, (0, −1,
     * 0), gives (0, 2.15, 0).
     */
    private static final double LAUNCH_STRENGTH = 2.15D;

    public VoloIronVerdictItem(Item.Properties properties) {
        super(
                Tiers.NETHERITE,
                7.0F,
                -3.2F,
                properties
        );
    }


    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        if (!level.m_5776_() && !VoloIronVerdictCooldownHelper.beforeRightClick(player, stack)) {
            return InteractionResultHolder.m_19100_(stack);
        }

        // Stamping runs before the m_5776_() branch, so it happens whichever way that test goes.
        stampAnimation(stack);
        player.m_6672_(hand);

        if (level.m_5776_()) {
            return InteractionResultHolder.m_19096_(stack);
        }

        // Guards the casts below. Any other level or player type gets m_19100_ and no launch.
        if (!(level instanceof ServerLevel) || !(player instanceof ServerPlayer)) {
            return InteractionResultHolder.m_19100_(stack);
        }

        ServerLevel serverLevel = (ServerLevel) level;
        ServerPlayer serverPlayer = (ServerPlayer) player;

        // Protection is recorded before the player is launched, for
        // VoloIronVerdictRightClickFallEvents to consume later.
        VoloIronVerdictCooldownHelper.markRightClickFallProtection(serverPlayer, 12000L);
        launchOppositeLook(serverPlayer);
        spawnHammerBurst(serverLevel, serverPlayer);

        return InteractionResultHolder.m_19096_(stack);
    }


    private static void stampAnimation(ItemStack stack) {
        try {
            CompoundTag tag = stack.m_41784_();

            if (tag != null) {
                tag.m_128356_(
                        SLAM_TOKEN,
                        System.currentTimeMillis()
                );
            }
        } catch (Throwable ignored) {
        }
    }

    private static void launchOppositeLook(ServerPlayer serverPlayer) {
        try {
            Vec3 look = serverPlayer.m_20154_();

            if (look == null) {
                return;
            }

            double launchX = -look.f_82479_ * LAUNCH_STRENGTH;
            double launchY = -look.f_82480_ * LAUNCH_STRENGTH;
            double launchZ = -look.f_82481_ * LAUNCH_STRENGTH;

            serverPlayer.m_20334_(launchX, launchY, launchZ);
            // After replacing the velocity, sets the first matching boolean flag field; see
            // setBooleanField.
            markVelocityChanged(serverPlayer);
        } catch (Throwable ignored) {
        }
    }

    private static void spawnHammerBurst(ServerLevel level, ServerPlayer serverPlayer) {
        try {
            Vec3 pos = serverPlayer.m_20182_();
            Vec3 look = serverPlayer.m_20154_();

            if (pos == null || look == null) {
                return;
            }

            // The burst point sits 1.55 × the horizontal look components ahead and 1.25 + 0.65 ×
            // look.y above the position. Looking level along +x from (0, 64, 0) gives (1.55,
            // 65.25, 0).
            double x = pos.f_82479_ + look.f_82479_ * 1.55D;
            double y = pos.f_82480_ + 1.25D + look.f_82480_ * 0.65D;
            double z = pos.f_82481_ + look.f_82481_ * 1.55D;

            // Two bursts at the same point. First come 18 particles with a tighter spread and
            // slower speed, then 26 with a wider spread and faster speed.
            spawnParticle(level, ParticleTypes.f_123810_, x, y, z, 18, 0.24D, 0.20D, 0.24D, 0.035D);
            spawnParticle(level, ParticleTypes.f_123747_, x, y, z, 26, 0.34D, 0.28D, 0.34D, 0.055D);
        } catch (Throwable ignored) {
        }
    }

    private static void spawnParticle(
            ServerLevel level,
            ParticleOptions particle,
            double x,
            double y,
            double z,
            int count,
            double xDist,
            double yDist,
            double zDist,
            double speed
    ) {
        try {
            level.m_8767_(
                    particle,
                    x,
                    y,
                    z,
                    count,
                    xDist,
                    yDist,
                    zDist,
                    speed
            );
        } catch (Throwable ignored) {
        }
    }

    private static void markVelocityChanged(Entity entity) {
        // Names are tried in this order within each class, from the runtime class upward.
        setBooleanField(entity, true,
                "hurtMarked",
                "hasImpulse",
                "f_19864_",
                "f_19812_",
                "velocityChanged"
        );
    }

    /**
     * Looks only at declared fields. The first one matching a name and typed boolean is set, and
     * the search stops. Matching names of another type are skipped, and a null target or no fit
     * does nothing.
     */
    private static void setBooleanField(Object target, boolean value, String... names) {
        if (target == null) {
            return;
        }

        for (Class<?> cls = target.getClass(); cls != null; cls = cls.getSuperclass()) {
            for (String name : names) {
                try {
                    Field field = cls.getDeclaredField(name);
                    field.setAccessible(true);

                    if (field.getType() == boolean.class) {
                        field.setBoolean(target, value);
                        return;
                    }
                } catch (Throwable ignored) {
                }
            }
        }
    }
}
