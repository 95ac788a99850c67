/*
 * A SwordItem whose use, once m_5922_ runs, picks the point the player is looking at, applies a
 * timed effect to living entities around it and draws a falling ice field there. m_7203_ stamps
 * CAST_TOKEN_TAG with the current time and calls player.m_6672_(hand). m_5922_ and m_5551_ both
 * reset the token to 0, and only m_5922_ resolves a target through findTargetPoint and, where
 * level.m_5776_() is false, runs triggerSnowstorm. OgdueSnowstormModelProperties reads the token
 * on the client and shows a casting pose while the stamp is younger than CAST_POSE_MS.
 */
package com.galtalin.arctanianarmor;

import com.galtalin.vault.item.HammerImpactTargetGuard;

import java.util.List;

import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class OgdueSnowstormItem extends SwordItem {

    /**
     * Holds wall-clock milliseconds from System.currentTimeMillis() while a cast is under way and
     * 0 otherwise; the model property reads any value at or below 0 as no cast.
     */
    public static final String CAST_TOKEN_TAG = "OgdueSnowstormCastToken";
    /**
     * Length of the casting pose window in milliseconds, compared on the client against the age of
     * the token.
     */
    public static final long CAST_POSE_MS = 1_250L;

    private static final int RIGHT_CLICK_COOLDOWN_TICKS = 170;
    private static final double RADIUS = 7.0D;
    /**
     * Pre-squared so affectTargets can compare squared distances without a square root: 7 × 7 =
     * 49.
     */
    private static final double RADIUS_SQUARED = RADIUS * RADIUS;
    private static final double TARGET_RANGE = 48.0D;
    /**
     * Used both as the effect duration and as the lower bound passed to m_146917_ in
     * affectTargets.
     */
    private static final int EFFECT_TICKS = 120;
    private static final int SLOWNESS_AMPLIFIER = 3;

    private static final double GOLDEN_ANGLE = Math.PI * (3.0D - Math.sqrt(5.0D));
    /**
     * Built once from a fixed item stack and reused for every shard drawn in spawnFallingIceField.
     */
    private static final ItemParticleOption BLUE_ICE_SHARD = new ItemParticleOption(
            ParticleTypes.f_123752_,
            new ItemStack(Items.f_42363_)
    );

    public OgdueSnowstormItem(Item.Properties properties) {
        super(Tiers.NETHERITE, 4, -2.4F, properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // While the player's m_36335_ reports this item through m_41519_, the call returns
        // m_19100_ and leaves the token untouched.
        if (player.m_36335_().m_41519_(this)) {
            return InteractionResultHolder.m_19100_(stack);
        }

        // The client property compares this stamp with CAST_POSE_MS. m_5922_ or m_5551_ clears it
        // again, so it stays positive only between the start and end of use.
        stack.m_41784_().m_128356_(CAST_TOKEN_TAG, System.currentTimeMillis());
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.BLOCK;
    }

    @Override
    public int m_8105_(ItemStack stack) {
        return 25;
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        // Cleared first so the pose ends even when no target is found or the entity is not a
        // Player.
        stack.m_41784_().m_128356_(CAST_TOKEN_TAG, 0L);

        if (entity instanceof Player player) {
            Vec3 target = findTargetPoint(level, player);
            // With no target nothing happens, and the m_41524_ call with
            // RIGHT_CLICK_COOLDOWN_TICKS (170) is skipped as well.
            if (target != null) {
                player.m_36335_().m_41524_(this, RIGHT_CLICK_COOLDOWN_TICKS);
                // The hand is found by reference identity. If the main-hand stack is this very
                // object the hand is MAIN_HAND, otherwise it is OFF_HAND. It only decides the side
                // used in sickleTip.
                InteractionHand hand = player.m_21120_(InteractionHand.MAIN_HAND) == stack
                        ? InteractionHand.MAIN_HAND
                        : InteractionHand.OFF_HAND;
                // m_41524_ above runs on both sides, but entity effects and particles are only
                // produced where m_5776_() is false.
                if (!level.m_5776_()) {
                    triggerSnowstorm(level, player, hand, target);
                }
            }
        }

        return stack;
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int remainingUseDuration) {
        // This path zeroes the token without casting anything.
        stack.m_41784_().m_128356_(CAST_TOKEN_TAG, 0L);
    }

    private static void triggerSnowstorm(Level level, Player player, InteractionHand hand, Vec3 target) {
        Vec3 sickleTip = sickleTip(player, hand);
        affectTargets(level, player, target);

        // Narrowing to ServerLevel is required by the particle calls in spawnSnowstorm.
        if (level instanceof ServerLevel serverLevel) {
            spawnSnowstorm(serverLevel, target, sickleTip);
        }
    }

    private static Vec3 findTargetPoint(Level level, Player player) {
        Vec3 start = player.m_146892_();
        Vec3 look = player.m_20154_().m_82541_();
        Vec3 end = start.m_82549_(look.m_82490_(TARGET_RANGE));

        // Two candidates come from the same 48-block ray: the nearest living entity close to the
        // ray, and the first colliding block hit, with fluids ignored.
        LivingEntity looked = findLookedEntity(level, player, start, look);
        Vec3 entityTarget = looked == null ? null : centerOf(looked);
        double entityDistance = entityTarget == null ? Double.MAX_VALUE : entityTarget.m_82557_(start);

        BlockHitResult hit = level.m_45547_(new ClipContext(
                start,
                end,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                player
        ));
        // A miss leaves blockTarget null and its distance at Double.MAX_VALUE, so it never beats
        // an entity.
        Vec3 blockTarget = hit.m_6662_() == HitResult.Type.BLOCK ? hit.m_82450_() : null;
        double blockDistance = blockTarget == null ? Double.MAX_VALUE : blockTarget.m_82557_(start);

        // Prefer the looked-at entity unless a block is clearly closer (squared distances)
        if (entityTarget != null && entityDistance <= blockDistance + 4.0D) {
            // Example: an entity 4.6 blocks away (21.16) against a block at 4.5 (20.25) passes
            // 21.16 ≤ 24.25 and wins, while an entity at 5 blocks (25) loses to that block.
            return entityTarget;
        }
        // Reached when there is no entity or the block is clearly closer. It returns null only if
        // both are missing, which m_5922_ treats as no cast.
        return blockTarget != null ? blockTarget : entityTarget;
    }

    private static LivingEntity findLookedEntity(Level level, Player player, Vec3 start, Vec3 look) {
        Vec3 end = start.m_82549_(look.m_82490_(TARGET_RANGE));
        // The box spans the ray's two endpoints and goes through m_82400_(2.5) before the query;
        // the per-candidate checks below do the precise filtering.
        AABB search = new AABB(
                Math.min(start.f_82479_, end.f_82479_),
                Math.min(start.f_82480_, end.f_82480_),
                Math.min(start.f_82481_, end.f_82481_),
                Math.max(start.f_82479_, end.f_82479_),
                Math.max(start.f_82480_, end.f_82480_),
                Math.max(start.f_82481_, end.f_82481_)
        ).m_82400_(2.5D);

        List<Entity> candidates = level.m_6249_(player, search, entity -> isTarget(entity, player));
        LivingEntity closest = null;
        double closestDistance = Double.MAX_VALUE;

        for (Entity candidate : candidates) {
            Vec3 center = centerOf(candidate);
            double dx = center.f_82479_ - start.f_82479_;
            double dy = center.f_82480_ - start.f_82480_;
            double dz = center.f_82481_ - start.f_82481_;
            // Treating look as a unit vector, along is the distance of the entity centre along the
            // ray. Candidates behind the eye or past 48 blocks are dropped.
            double along = dx * look.f_82479_ + dy * look.f_82480_ + dz * look.f_82481_;
            if (along < 0.0D || along > TARGET_RANGE) {
                continue;
            }

            // Squared distance from the look ray
            double squared = dx * dx + dy * dy + dz * dz;
            // Pythagoras gives the squared off-axis distance. A centre 10 along the ray and 1.2 to
            // the side gives 101.44 − 100 = 1.44, under the 2.25 limit, so it is kept.
            double perpendicular = squared - along * along;
            if (perpendicular > 1.5D * 1.5D) {
                continue;
            }

            // The candidate nearest along the ray wins, and on an exact tie the first one listed
            // stays.
            if (along < closestDistance) {
                closestDistance = along;
                closest = (LivingEntity) candidate;
            }
        }

        return closest;
    }

    /**
     * Requiring a LivingEntity here is what lets findLookedEntity cast candidates without a check.
     */
    private static boolean isTarget(Entity entity, Player player) {
        return entity != player
                && entity instanceof LivingEntity
                && entity.m_6084_()
                && HammerImpactTargetGuard.isValidImpactTarget(entity);
    }

    private static Vec3 centerOf(Entity entity) {
        // The ray test and the entity target point both use this centre, so the cast lands at the
        // point the ray test measured.
        return new Vec3(entity.m_20185_(), entity.m_20227_(0.5D), entity.m_20189_());
    }

    private static void affectTargets(Level level, Player player, Vec3 center) {
        // The query is a cube of side 14 around the centre, using the same filter as isTarget; the
        // sphere test below trims its corners.
        List<Entity> entities = level.m_6249_(player, new AABB(
                center.f_82479_ - RADIUS,
                center.f_82480_ - RADIUS,
                center.f_82481_ - RADIUS,
                center.f_82479_ + RADIUS,
                center.f_82480_ + RADIUS,
                center.f_82481_ + RADIUS
        ), entity -> entity != player
                && entity instanceof LivingEntity
                && entity.m_6084_()
                && HammerImpactTargetGuard.isValidImpactTarget(entity));

        for (Entity entity : entities) {
            // Distance is measured from m_20182_, not centerOf. An entity offset (5, 5, 0) from
            // the centre lies in the cube, but 50 > 49, so it is skipped.
            if (entity.m_20182_().m_82557_(center) > RADIUS_SQUARED) {
                continue;
            }
            LivingEntity living = (LivingEntity) entity;
            living.m_7292_(new MobEffectInstance(MobEffects.f_19597_,
                    EFFECT_TICKS,
                    SLOWNESS_AMPLIFIER,
                    false,
                    true,
                    true));
            // Takes the larger of the current m_146888_ value and 120, so a higher existing value
            // is never lowered.
            living.m_146917_(Math.max(living.m_146888_(), EFFECT_TICKS));
        }
    }

    private static Vec3 sickleTip(Player player, InteractionHand hand) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_().m_82541_();
        double yawRadians = Math.toRadians(player.m_146908_());
        double handSide = hand == InteractionHand.OFF_HAND ? -1.0D : 1.0D;
        // The point is offset from the eye by 0.82 along the look vector, 0.58 along a horizontal
        // vector built from the yaw (negated for the off hand), and 0.92 straight up.
        Vec3 right = new Vec3(Math.cos(yawRadians), 0.0D, Math.sin(yawRadians)).m_82490_(0.58D * handSide);
        Vec3 forward = look.m_82490_(0.82D);
        Vec3 upward = new Vec3(0.0D, 0.92D, 0.0D);
        return eye.m_82549_(forward).m_82549_(right).m_82549_(upward);
    }

    private static void spawnSnowstorm(ServerLevel level, Vec3 center, Vec3 sickleTip) {
        spawnFallingIceField(level, center);
    }

    private static void spawnFallingIceField(ServerLevel level, Vec3 center) {
        // Eight rings sit 0 to 7 blocks from the centre (RADIUS × ring / 7). Ring 0 holds 10
        // shards and ring n holds max(18, 14n), giving 10, 18, 28, 42, 56, 70, 84 and 98, or 406
        // primary shards in all.
        for (int ring = 0; ring <= 7; ring++) {
            double ringDistance = ring == 0 ? 0.0D : RADIUS * ring / 7.0D;
            int count = ring == 0 ? 10 : Math.max(18, ring * 14);

            for (int i = 0; i < count; i++) {
                // Each ring is turned by 0.43 rad times its index, so shards of neighbouring rings
                // do not line up.
                double angle = Math.PI * 2.0D * i / count + ring * 0.43D;
                double x = Math.cos(angle) * ringDistance;
                double z = Math.sin(angle) * ringDistance;
                // Heights cycle through five steps of 0.42, from 4.2 to 5.88 above the centre. For
                // i = 0 in ring 1, (0 + 3) % 5 = 3 gives 5.46.
                double y = center.f_82480_ + 4.2D + ((i + ring * 3) % 5) * 0.42D;
                // cos(a + π/2) and sin(a + π/2) equal −sin a and cos a, so this pair is a
                // 0.055-long vector tangent to the ring at the shard.
                double inwardLift = Math.cos(angle + (Math.PI / 2.0D)) * 0.055D;
                double sideLift = Math.sin(angle + (Math.PI / 2.0D)) * 0.055D;
                // The speed steps with ring % 3 through 0.72, 0.78 or 0.84.
                double shardSpeed = 0.72D + (ring % 3) * 0.06D;

                level.m_8767_(BLUE_ICE_SHARD,
                        center.f_82479_ + x,
                        y,
                        center.f_82481_ + z,
                        0,
                        inwardLift,
                        -1.0D,
                        sideLift,
                        shardSpeed);

                // Every fourth position, counted by i + ring, adds a shard slightly inside the
                // ring and 1.35 lower, with the tangent reversed at 0.65 strength and 82% of the
                // speed.
                if ((i + ring) % 4 == 0) {
                    level.m_8767_(BLUE_ICE_SHARD,
                            center.f_82479_ + x * 0.93D,
                            y - 1.35D,
                            center.f_82481_ + z * 0.93D,
                            0,
                            -inwardLift * 0.65D,
                            -1.0D,
                            -sideLift * 0.65D,
                            shardSpeed * 0.82D);
                }

                // Every ninth position also emits f_175821_ with weaker sideways motion.
                if ((i + ring) % 9 == 0) {
                    level.m_8767_(ParticleTypes.f_175821_,
                            center.f_82479_ + x,
                            y + 0.25D,
                            center.f_82481_ + z,
                            0,
                            inwardLift * 0.35D,
                            -1.0D,
                            sideLift * 0.35D,
                            0.33D);
                }
            }
        }

        // A closing ring of 96 shards sits exactly RADIUS from the centre, 0.28 above it, at the
        // same 7-block distance as the sphere in affectTargets.
        for (int i = 0; i < 96; i++) {
            double angle = Math.PI * 2.0D * i / 96.0D;
            double x = Math.cos(angle) * RADIUS;
            double z = Math.sin(angle) * RADIUS;
            level.m_8767_(BLUE_ICE_SHARD,
                    center.f_82479_ + x,
                    center.f_82480_ + 0.28D,
                    center.f_82481_ + z,
                    1,
                    0.025D,
                    0.025D,
                    0.025D,
                    0.01D);
        }
    }
}
