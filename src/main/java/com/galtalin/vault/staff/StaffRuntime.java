/*
 * Tracks short per-entity time windows and runs a rift state for players, where a player becomes a
 * moving rift that staff holders can see. Two static maps keyed by entity UUID hold the expiry
 * game times of the fall-damage and staff-damage windows, and cleanupExpired prunes both. Rift
 * state lives in the player's persistent data as an end game time. startRift writes that time,
 * tickRift keeps the player's flags and effect in place each tick until it passes, and stopRift
 * clears it, tells the client and draws a portal of rift particles. Particle shapes are ellipses
 * in the vertical plane across the player's facing.
 */
package com.galtalin.vault.staff;

import com.galtalin.vault.config.ArctaniasVaultConfig;
import com.galtalin.vault.network.ModNetworking;
import com.galtalin.vault.network.RiftStatePacket;
import com.galtalin.vault.registry.ModParticles;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.network.PacketDistributor;

public final class StaffRuntime {
    private StaffRuntime() {
    }

    /**
     * Expiry game time per entity UUID; an entry lasts until it is consumed or removed by
     * cleanupExpired.
     */
    private static final Map<UUID, Long> QUARTER_FALL_DAMAGE_UNTIL = new HashMap<>();
    private static final Map<UUID, Long> STAFF_DAMAGE_ALLOWED_UNTIL = new HashMap<>();

    private static final String RIFT_END = "GaltalinStaffRiftEnd";

    public static void markQuarterFallDamage(LivingEntity entity, long untilGameTime) {
        QUARTER_FALL_DAMAGE_UNTIL.put(entity.m_20148_(), untilGameTime);
    }

    /**
     * One-shot check: any stored entry is removed, and the result is true only if it had not
     * expired. With until 500, a call at now 500 returns true and a second call returns false.
     */
    public static boolean consumeQuarterFallDamage(LivingEntity entity, long now) {
        Long until = QUARTER_FALL_DAMAGE_UNTIL.get(entity.m_20148_());
        if (until == null) {
            return false;
        }

        QUARTER_FALL_DAMAGE_UNTIL.remove(entity.m_20148_());
        return until >= now;
    }

    public static void allowStaffDamage(LivingEntity entity, long untilGameTime) {
        STAFF_DAMAGE_ALLOWED_UNTIL.put(entity.m_20148_(), untilGameTime);
    }

    /**
     * Unlike the fall window, a live entry is kept, so every check up to the expiry tick passes.
     * Expired entries are dropped here lazily.
     */
    public static boolean isStaffDamageAllowed(LivingEntity entity, long now) {
        Long until = STAFF_DAMAGE_ALLOWED_UNTIL.get(entity.m_20148_());
        if (until == null) {
            return false;
        }

        if (until < now) {
            STAFF_DAMAGE_ALLOWED_UNTIL.remove(entity.m_20148_());
            return false;
        }

        return true;
    }

    public static void startRift(ServerPlayer player, int durationTicks) {
        // With game time 1000 and durationTicks 60, end is 1060, and isRifting turns false on tick
        // 1060.
        long end = player.m_9236_().m_46467_() + durationTicks;
        player.getPersistentData().m_128356_(RIFT_END, end);
        player.m_6842_(true);
        player.f_19794_ = true;
        // Four extra ticks keep the effect running until tickRift's own refresh takes over.
        applyRiftSpeed(player, durationTicks + 4);

        ModNetworking.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new RiftStatePacket(true, end)
        );
    }

    public static void stopRift(ServerPlayer player) {
        // Writing 0 rather than removing the key makes tickRift's end <= 0 check return early from
        // now on.
        player.getPersistentData().m_128356_(RIFT_END, 0L);
        player.m_6842_(false);
        player.f_19794_ = false;

        ModNetworking.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new RiftStatePacket(false, 0L)
        );

        // The portal is drawn only when the player is in a server level.
        if (player.m_9236_() instanceof ServerLevel serverLevel) {
            spawnPlayerSizedRiftPortal(serverLevel, player);
        }
    }

    public static boolean isRifting(Player player) {
        // The comparison is strict, so the end tick itself counts as not rifting, the same
        // boundary tickRift uses to end the rift.
        long end = player.getPersistentData().m_128454_(RIFT_END);
        return end > player.m_9236_().m_46467_();
    }

    public static void tickRift(ServerPlayer player) {
        long now = player.m_9236_().m_46467_();
        long end = player.getPersistentData().m_128454_(RIFT_END);

        // A stored 0, as written by stopRift, means no rift is active.
        if (end <= 0L) {
            return;
        }

        // Outside a server level the rift is not ended through the hook; only the flag is cleared
        // once the time has passed.
        if (!(player.m_9236_() instanceof ServerLevel serverLevel)) {
            if (end <= now) {
                player.f_19794_ = false;
            }
            return;
        }

        // On the end tick or later, ending the rift is left to RiftStepCooldownHook.
        if (end <= now) {
            RiftStepCooldownHook.stopRiftAndStartCooldown(player);
            return;
        }

        // These flags are set again on every tick, so anything else that clears them mid-rift is
        // overridden one tick later.
        player.f_19794_ = true;
        player.m_6842_(true);
        AABB currentBox = player.m_20191_();
        intersectsSolidNonBedrock(serverLevel, currentBox);
        // A 20-tick effect renewed each tick never runs out while the rift lasts, and it stops
        // within 20 ticks of the rift's end.
        applyRiftSpeed(player, 20);

        // With an interval of 5, the silhouette is sent on game times 1000, 1005 and so on. The
        // interval must not be zero, since a long remainder by zero throws.
        if (now % ArctaniasVaultConfig.RIFT_STEP_SILHOUETTE_INTERVAL_TICKS.get() == 0L) {
            sendRiftSilhouetteToStaffHolders(serverLevel, player);
        }
    }

    private static void applyRiftSpeed(ServerPlayer player, int durationTicks) {
        player.m_7292_(new MobEffectInstance(
                MobEffects.f_19596_,
                durationTicks,
                ArctaniasVaultConfig.RIFT_STEP_SPEED_AMPLIFIER.get(),
                false,
                false,
                true
        ));
    }

    private static void phaseRiftMovement(ServerLevel level, ServerPlayer player, boolean currentlyInsideSolid) {
        Vec3 delta = player.m_20184_();
        Vec3 horizontal = new Vec3(delta.f_82479_, 0.0D, delta.f_82481_);

        if (horizontal.m_82556_() < 0.0004D && player.f_19862_) {
            Vec3 look = player.m_20252_(1.0F);
            horizontal = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
        }

        if (horizontal.m_82556_() < 0.0004D) {
            return;
        }

        double distance = ArctaniasVaultConfig.RIFT_STEP_PHASE_STEP_DISTANCE.get();
        Vec3 step = horizontal.m_82541_().m_82490_(distance);

        AABB nextBox = player.m_20191_().m_82383_(step);

        if (intersectsBedrock(level, nextBox)) {
            return;
        }

        boolean nextInsideSolid = intersectsSolidNonBedrock(level, nextBox);

        boolean shouldSmoothThroughStep = player.f_19862_ || currentlyInsideSolid || nextInsideSolid;

        if (!shouldSmoothThroughStep) {
            return;
        }

        player.m_6021_(
                player.m_20185_() + step.f_82479_,
                player.m_20186_(),
                player.m_20189_() + step.f_82481_
        );

        player.m_20334_(0.0D, delta.f_82480_, 0.0D);
    }

    /**
     * Block coordinates come from flooring the box corners and are scanned inclusively; a box from
     * x 0.3 to 1.4 checks columns 0 and 1. Empty states and the block type also matched by
     * intersectsBedrock are skipped, and any other block counts only if its actual collision shape
     * overlaps the box.
     */
    private static boolean intersectsSolidNonBedrock(ServerLevel level, AABB box) {
        BlockPos min = BlockPos.m_274561_(box.f_82288_, box.f_82289_, box.f_82290_);
        BlockPos max = BlockPos.m_274561_(box.f_82291_, box.f_82292_, box.f_82293_);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        for (int x = min.m_123341_(); x <= max.m_123341_(); x++) {
            for (int y = min.m_123342_(); y <= max.m_123342_(); y++) {
                for (int z = min.m_123343_(); z <= max.m_123343_(); z++) {
                    pos.m_122178_(x, y, z);

                    BlockState state = level.m_8055_(pos);

                    if (state.m_60795_() || state.m_60713_(Blocks.f_50752_)) {
                        continue;
                    }

                    if (collisionShapeIntersects(level, pos, state, box)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }
    /**
     * Any block of that type in the box's block range counts, whatever its shape.
     */
    private static boolean intersectsBedrock(ServerLevel level, AABB box) {
        BlockPos min = BlockPos.m_274561_(box.f_82288_, box.f_82289_, box.f_82290_);
        BlockPos max = BlockPos.m_274561_(box.f_82291_, box.f_82292_, box.f_82293_);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        for (int x = min.m_123341_(); x <= max.m_123341_(); x++) {
            for (int y = min.m_123342_(); y <= max.m_123342_(); y++) {
                for (int z = min.m_123343_(); z <= max.m_123343_(); z++) {
                    pos.m_122178_(x, y, z);

                    if (level.m_8055_(pos).m_60713_(Blocks.f_50752_)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Shape boxes are local to the block, so each one is shifted by the block position before the
     * overlap test. A lower half-block box (0,0,0)-(1,0.5,1) at (4,64,-2) becomes
     * (4,64,-2)-(5,64.5,-1).
     */
    private static boolean collisionShapeIntersects(Level level, BlockPos pos, BlockState state, AABB box) {
        VoxelShape shape = state.m_60812_(level, pos);

        if (shape.m_83281_()) {
            return false;
        }

        for (AABB localBox : shape.m_83299_()) {
            AABB worldBox = localBox.m_82386_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());

            if (worldBox.m_82381_(box)) {
                return true;
            }
        }

        return false;
    }

    private static void sendRiftSilhouetteToStaffHolders(ServerLevel level, ServerPlayer riftingPlayer) {
        // For a 0.6 by 1.8 player, radiusX is max(0.36, 0.432) = 0.432, radiusY is max(0.86,
        // 0.936) = 0.936, and the center sits 0.936 above the feet.
        double height = riftingPlayer.m_20206_();
        double radiusX = Math.max(0.36D, riftingPlayer.m_20205_() * 0.72D);
        double radiusY = Math.max(0.86D, height * 0.52D);
        Vec3 base = riftingPlayer.m_20182_();
        Vec3 center = base.m_82520_(0.0D, height * 0.52D, 0.0D);
        Vec3 right = riftRightVector(riftingPlayer);
        long now = level.m_46467_();

        // Each viewer gets particles sent only to them, and only while holding a staff and within
        // the configured squared distance. The rifting player qualifies too if they hold a staff.
        for (ServerPlayer viewer : level.m_6907_()) {
            if (!StaffUtil.isHoldingStaff(viewer)) {
                continue;
            }

            if (viewer.m_20280_(riftingPlayer) > ArctaniasVaultConfig.riftStepSilhouetteVisibilityDistanceSqr()) {
                continue;
            }

            // The angle grows by 0.32 radians per tick, so the ring turns as game time advances.
            double spin = now * 0.32D;

            // Eight points 45 degrees apart on the full ellipse.
            for (int i = 0; i < 8; i++) {
                double angle = spin + i * (Math.PI / 4.0D);
                Vec3 point = center
                        .m_82549_(right.m_82490_(Math.cos(angle) * radiusX))
                        .m_82520_(0.0D, Math.sin(angle) * radiusY, 0.0D);

                level.m_8624_(
                        viewer,
                        ModParticles.RIFT.get(),
                        true,
                        point.f_82479_,
                        point.f_82480_,
                        point.f_82481_,
                        1,
                        0.015D,
                        0.015D,
                        0.015D,
                        0.001D
                );
            }

            // Four points 90 degrees apart on a smaller ellipse (55 percent width, 72 percent
            // height), turning the other way at 70 percent of the speed.
            for (int i = 0; i < 4; i++) {
                double angle = -spin * 0.70D + i * (Math.PI / 2.0D);
                Vec3 point = center
                        .m_82549_(right.m_82490_(Math.cos(angle) * radiusX * 0.55D))
                        .m_82520_(0.0D, Math.sin(angle) * radiusY * 0.72D, 0.0D);

                level.m_8624_(
                        viewer,
                        ModParticles.RIFT.get(),
                        true,
                        point.f_82479_,
                        point.f_82480_,
                        point.f_82481_,
                        1,
                        0.025D,
                        0.025D,
                        0.025D,
                        0.001D
                );
            }
        }
    }

    /**
     * Sent to everyone in range through the level. For a 0.6 by 1.8 player, radiusX is max(0.74,
     * 0.696) = 0.74 and radiusY is max(1.02, 1.08) = 1.08.
     */
    public static void spawnPlayerSizedRiftPortal(ServerLevel level, ServerPlayer player) {
        double height = player.m_20206_();
        double radiusX = Math.max(0.74D, player.m_20205_() * 1.16D);
        double radiusY = Math.max(1.02D, height * 0.60D);
        Vec3 base = player.m_20182_();
        Vec3 center = base.m_82520_(0.0D, height * 0.52D, 0.0D);
        Vec3 right = riftRightVector(player);

        // 64 evenly spaced points trace the full outline once.
        for (int i = 0; i < 64; i++) {
            double angle = i * (Math.PI * 2.0D / 64.0D);
            Vec3 point = center
                    .m_82549_(right.m_82490_(Math.cos(angle) * radiusX))
                    .m_82520_(0.0D, Math.sin(angle) * radiusY, 0.0D);

            level.m_8767_(
                    ModParticles.RIFT.get(),
                    point.f_82479_,
                    point.f_82480_,
                    point.f_82481_,
                    1,
                    0.025D,
                    0.025D,
                    0.025D,
                    0.001D
            );
        }

        // 24 steps of pi/12 make one full turn. The wobble cycles 0.25, 0.37, 0.49, 0.61, so the
        // points form an inner spiral pattern.
        for (int i = 0; i < 24; i++) {
            double angle = i * (Math.PI / 12.0D);
            double wobble = 0.25D + (i % 4) * 0.12D;
            Vec3 point = center
                    .m_82549_(right.m_82490_(Math.cos(angle) * radiusX * wobble))
                    .m_82520_(0.0D, Math.sin(angle) * radiusY * wobble, 0.0D);

            level.m_8767_(
                    ModParticles.RIFT.get(),
                    point.f_82479_,
                    point.f_82480_,
                    point.f_82481_,
                    1,
                    0.045D,
                    0.045D,
                    0.045D,
                    0.002D
            );
        }
    }

    // Horizontal vector perpendicular to the player's facing, used as the portal's width axis.
    private static Vec3 riftRightVector(Player player) {
        Vec3 look = player.m_20252_(1.0F);
        Vec3 horizontalLook = new Vec3(look.f_82479_, 0.0D, look.f_82481_);

        // When the look is nearly straight up or down, the horizontal part is close to zero and +Z
        // is used instead, which gives a right vector of (1,0,0). Mapping (x,z) to (z,-x) turns
        // the direction 90 degrees.
        if (horizontalLook.m_82556_() < 0.0001D) {
            horizontalLook = new Vec3(0.0D, 0.0D, 1.0D);
        } else {
            horizontalLook = horizontalLook.m_82541_();
        }

        return new Vec3(horizontalLook.f_82481_, 0.0D, -horizontalLook.f_82479_).m_82541_();
    }

    public static void spawnPortalBurst(ServerLevel level, Vec3 center, int count) {
        spawnBurst(level, ModParticles.RIFT.get(), center, count, 0.22D, 0.28D, 0.22D, 0.002D);
    }

    /**
     * Count, spreads and speed are passed unchanged to the level's particle broadcast.
     */
    public static void spawnBurst(ServerLevel level, ParticleOptions particle, Vec3 center, int count, double sx, double sy, double sz, double speed) {
        level.m_8767_(
                particle,
                center.f_82479_,
                center.f_82480_,
                center.f_82481_,
                count,
                sx,
                sy,
                sz,
                speed
        );
    }

    /**
     * Removes expired windows from both maps so entries for entities that are never checked again
     * do not pile up.
     */
    public static void cleanupExpired(long now) {
        cleanup(QUARTER_FALL_DAMAGE_UNTIL, now);
        cleanup(STAFF_DAMAGE_ALLOWED_UNTIL, now);
    }

    /**
     * Removal goes through the iterator so that the map is changed safely during the loop. An
     * entry equal to now is kept, which matches the inclusive check in consumeQuarterFallDamage.
     */
    private static void cleanup(Map<UUID, Long> map, long now) {
        Iterator<Map.Entry<UUID, Long>> iterator = map.entrySet().iterator();

        while (iterator.hasNext()) {
            if (iterator.next().getValue() < now) {
                iterator.remove();
            }
        }
    }
}
