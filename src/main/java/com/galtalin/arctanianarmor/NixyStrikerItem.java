/*
 * Implements a sword item whose use, block-use and entity-use actions each start a cast toward a
 * point and put the item on a 240-tick cooldown. NixyStrikerCast receives the begin and per-tick
 * calls. nixyRelease records an ActiveField in the shared static ACTIVE_FIELDS list and draws a
 * particle burst. At the END phase of each server tick, every field ticks once and is dropped when
 * its tick reports false. While a field runs, it slows and pins targets inside a vertical
 * cylinder, damages them every 20 ticks and calls down lightning every STRIKE_INTERVAL_TICKS.
 */
package com.galtalin.arctanianarmor;

import com.galtalin.vault.item.HammerImpactTargetGuard;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "arctanias_vault", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class NixyStrikerItem extends SwordItem {
    /**
     * Shared by every player and level. It is private and only touched by nixyRelease (add) and
     * onServerTick (iterate and remove).
     */
    private static final List<ActiveField> ACTIVE_FIELDS = new ArrayList<>();

    /**
     * Lifetime in ticks. With the checks in tick, damage lands at ages 20, 40 … 140 (7 hits).
     * Strike pulses land at ages 1, 15 … 127 (10 pulses).
     */
    private static final int FIELD_DURATION_TICKS = 140;
    /**
     * Set on every successful activate, before the cast begins.
     */
    private static final int RIGHT_CLICK_COOLDOWN_TICKS = 240;
    private static final int STRIKE_INTERVAL_TICKS = 14;
    private static final int STUN_TICKS = 30;
    private static final int SLOWNESS_AMPLIFIER = 5;
    private static final double FIELD_RADIUS = 7.0D;
    /**
     * Lets collectTargets test horizontal distance without a square root.
     */
    private static final double FIELD_RADIUS_SQUARED = FIELD_RADIUS * FIELD_RADIUS;
    /**
     * Box extents below and above the center. With the horizontal circle test they make a cylinder
     * 7.25 blocks tall.
     */
    private static final double FIELD_HEIGHT_DOWN = 2.0D;
    private static final double FIELD_HEIGHT_UP = 5.25D;
    /**
     * Reach of both the block ray and the entity search in findTargetPoint.
     */
    private static final double TARGET_RANGE = 48.0D;
    private static final float FIELD_DAMAGE = 1.0F;
    private static final float STRIKE_DAMAGE = 3.5F;
    private static final DustParticleOptions BLUE_WHITE_FIELD = new DustParticleOptions(new Vector3f(0.62F, 0.92F, 1.0F), 1.45F);

    public NixyStrikerItem(Item.Properties properties) {
        super(Tiers.NETHERITE, 7, -2.4F, properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        Vec3 target = findTargetPoint(level, player);
        if (target != null && activate(level, player, hand, target)) {
            return InteractionResultHolder.m_19096_(stack);
        }
        return InteractionResultHolder.m_19100_(stack);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Player player = context.m_43723_();
        if (player == null) {
            return InteractionResult.PASS;
        }
        return activate(context.m_43725_(), player, context.m_43724_(), context.m_43720_())
                ? InteractionResult.SUCCESS
                : InteractionResult.FAIL;
    }

    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        // Invalid targets (the player, non-living, or rejected by the guard) fail at once. Valid
        // ones become the aim point at their centerOf height.
        if (!isTarget(target, player)) {
            return InteractionResult.FAIL;
        }
        return activate(player.m_9236_(), player, hand, centerOf(target))
                ? InteractionResult.SUCCESS
                : InteractionResult.FAIL;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        NixyStrikerCast.tick(event);
        if (event.phase != TickEvent.Phase.END || ACTIVE_FIELDS.isEmpty()) {
            return;
        }
        Iterator<ActiveField> iterator = ACTIVE_FIELDS.iterator();
        while (iterator.hasNext()) {
            if (!iterator.next().tick()) {
                iterator.remove();
            }
        }
    }

    private boolean activate(Level level, Player player, InteractionHand hand, Vec3 target) {
        // While the item is on cooldown, this returns false with no side effects. Otherwise the
        // cooldown is set before the cast starts, so a second click in the same tick is refused.
        if (player.m_36335_().m_41519_(this)) {
            return false;
        }
        player.m_36335_().m_41524_(this, RIGHT_CLICK_COOLDOWN_TICKS);
        player.m_6672_(hand);
        NixyStrikerCast.begin(level, player, hand, target);
        return true;
    }

    /**
     * Chooses between the nearest looked-at entity and the first solid block on the ray. The
     * entity wins when its distance is at most the block's plus 4.0. For example, an entity at 30
     * against a block at 27 passes (30 ≤ 31). With no block hit, blockDistance is MAX_VALUE and
     * any found entity wins.
     */
    private static Vec3 findTargetPoint(Level level, Player player) {
        Vec3 eye = player.m_146892_();
        // Normalized so that findLookedEntity's dot product measures distance along the ray.
        Vec3 look = player.m_20154_().m_82541_();
        Vec3 end = eye.m_82549_(look.m_82490_(TARGET_RANGE));
        LivingEntity entity = findLookedEntity(level, player, eye, look);
        Vec3 entityPoint = entity == null ? null : centerOf(entity);
        double entityDistance = entityPoint == null ? Double.MAX_VALUE : entityPoint.m_82557_(eye);

        BlockHitResult hit = level.m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        Vec3 blockPoint = hit.m_6662_() == HitResult.Type.BLOCK ? hit.m_82450_() : null;
        double blockDistance = blockPoint == null ? Double.MAX_VALUE : blockPoint.m_82557_(eye);

        if (entityPoint != null && entityDistance <= blockDistance + 4.0D) {
            return entityPoint;
        }
        // Reaching here means there is no entity, or one more than 4.0 beyond the block. The block
        // point is returned, or null when neither exists.
        return blockPoint == null ? entityPoint : blockPoint;
    }

    /**
     * Scans the ray's bounding box, grown by 2.5 on each side, for valid targets. Each center is
     * projected onto the unit look vector. forward is the distance along the ray, and |d|² −
     * forward² is the squared distance from the ray. An entity is kept when it lies within 1.5
     * blocks of the ray. For example, a center 10 ahead and 1 aside gives 101 − 100 = 1 ≤ 2.25.
     * The smallest forward wins.
     */
    private static LivingEntity findLookedEntity(Level level, Player player, Vec3 eye, Vec3 look) {
        Vec3 end = eye.m_82549_(look.m_82490_(TARGET_RANGE));
        AABB search = new AABB(
                Math.min(eye.f_82479_, end.f_82479_), Math.min(eye.f_82480_, end.f_82480_), Math.min(eye.f_82481_, end.f_82481_),
                Math.max(eye.f_82479_, end.f_82479_), Math.max(eye.f_82480_, end.f_82480_), Math.max(eye.f_82481_, end.f_82481_)
        ).m_82400_(2.5D);
        List<Entity> entities = level.m_6249_(player, search, entity -> isTarget(entity, player));
        LivingEntity best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Entity entity : entities) {
            Vec3 center = centerOf(entity);
            double dx = center.f_82479_ - eye.f_82479_;
            double dy = center.f_82480_ - eye.f_82480_;
            double dz = center.f_82481_ - eye.f_82481_;
            double forward = dx * look.f_82479_ + dy * look.f_82480_ + dz * look.f_82481_;
            // Centers behind the eye or past TARGET_RANGE are ignored even if the inflated box
            // caught them.
            if (forward < 0.0D || forward > TARGET_RANGE) {
                continue;
            }
            double perpendicularSq = dx * dx + dy * dy + dz * dz - forward * forward;
            // Using >= keeps the first of two equally distant entities.
            if (perpendicularSq > 2.25D || forward >= bestDistance) {
                continue;
            }
            best = (LivingEntity) entity;
            bestDistance = forward;
        }
        return best;
    }

    /**
     * Shared filter for aiming, entity-use and field targeting. It requires a living entity other
     * than the player that passes m_6084_ and HammerImpactTargetGuard.
     */
    private static boolean isTarget(Entity entity, Player player) {
        return entity != player && entity instanceof LivingEntity && entity.m_6084_()
                && HammerImpactTargetGuard.isValidImpactTarget(entity);
    }

    /**
     * Horizontal position plus the height from m_20227_(0.5D). Used as the aim point, the strike
     * point and the lightning base.
     */
    private static Vec3 centerOf(Entity entity) {
        return new Vec3(entity.m_20185_(), entity.m_20227_(0.5D), entity.m_20189_());
    }

    /**
     * Three rings at radii 6.88, 7.0 and 7.12, each with 192 points (about 0.23 blocks apart),
     * give 576 dust particles just above the origin. One extra particle marks the center.
     */
    private static void spawnActivationBurst(ServerLevel level, Vec3 origin) {
        for (int ring = -1; ring <= 1; ring++) {
            double radius = FIELD_RADIUS + ring * 0.12D;
            for (int k = 0; k < 192; k++) {
                double angle = Math.PI * 2.0D * k / 192.0D;
                double x = Math.cos(angle) * radius;
                double z = Math.sin(angle) * radius;
                level.m_8767_(BLUE_WHITE_FIELD, origin.f_82479_ + x, origin.f_82480_ + 0.12D, origin.f_82481_ + z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            }
        }
        level.m_8767_(ParticleTypes.f_123747_, origin.f_82479_, origin.f_82480_ + 0.45D, origin.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
    }

    /**
     * The origin becomes the field's fixed center. The field is queued before the burst and starts
     * ticking on the next server tick END.
     */
    public static void nixyRelease(ServerLevel level, Player player, Vec3 origin) {
        ACTIVE_FIELDS.add(new ActiveField(level, player, origin));
        spawnActivationBurst(level, origin);
    }

    /**
     * Lets the cast handler decide whether a stack change replays the equip animation.
     */
    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        return NixyStrikerCast.shouldReequip(oldStack, newStack, slotChanged);
    }

    /**
     * One running zone. Its level, owner and center are fixed at creation, and age counts ticks
     * from 0.
     */
    private static final class ActiveField {
        private final ServerLevel level;
        private final Player owner;
        private final Vec3 center;
        private final long seed;
        private int age;

        private ActiveField(ServerLevel level, Player owner, Vec3 center) {
            this.level = level;
            this.owner = owner;
            this.center = center;
            // The low 16 bits (0..65535) of m_46467_ XOR the owner id's high bits. It only offsets
            // the trigonometric phases, so fields started at different times or by different
            // owners animate differently.
            this.seed = (level.m_46467_() ^ owner.m_20148_().getMostSignificantBits()) & 0xFFFFL;
        }

        private boolean tick() {
            // Expiry is checked before age increments. A dead or otherwise failing owner ends the
            // field early without further effects.
            if (age >= FIELD_DURATION_TICKS || !owner.m_6084_()) {
                return NixyStrikerCast.fieldTickResult(false, owner);
            }
            age++;
            spawnField();
            // Targets are collected once and reused for stun, damage and strike, so all three act
            // on the same set this tick.
            List<LivingEntity> targets = collectTargets();
            stunTargets(targets);

            if (age % 20 == 0) {
                damageTargets(targets, FIELD_DAMAGE);
            }
            // The remainder 1 makes the first pulse fire on the field's very first tick.
            if (age % STRIKE_INTERVAL_TICKS == 1) {
                strikePulse(targets);
            }
            return NixyStrikerCast.fieldTickResult(age < FIELD_DURATION_TICKS, owner);
        }

        /**
         * Box query first, then a horizontal circle filter that drops the box corners. For
         * example, dx = 5 and dz = 5 gives 50 > 49, so the entity is excluded. Height is bounded
         * only by the box.
         */
        private List<LivingEntity> collectTargets() {
            AABB box = new AABB(
                    center.f_82479_ - FIELD_RADIUS, center.f_82480_ - FIELD_HEIGHT_DOWN, center.f_82481_ - FIELD_RADIUS,
                    center.f_82479_ + FIELD_RADIUS, center.f_82480_ + FIELD_HEIGHT_UP, center.f_82481_ + FIELD_RADIUS
            );
            List<Entity> entities = level.m_6249_(owner, box, entity -> isTarget(entity, owner));
            List<LivingEntity> targets = new ArrayList<>();
            for (Entity entity : entities) {
                double dx = entity.m_20185_() - center.f_82479_;
                double dz = entity.m_20189_() - center.f_82481_;
                if (dx * dx + dz * dz <= FIELD_RADIUS_SQUARED) {
                    targets.add((LivingEntity) entity);
                }
            }
            return targets;
        }

        private void stunTargets(List<LivingEntity> targets) {
            // Slowness of amplifier 5 for 30 ticks is reapplied every tick. It never lapses inside
            // the field and lingers up to 30 ticks after the target leaves.
            for (LivingEntity target : targets) {
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, STUN_TICKS, SLOWNESS_AMPLIFIER, false, true, true));
                // Horizontal motion is zeroed and only downward vertical motion is kept, so
                // targets can fall but cannot rise or drift. f_19864_ is then set after the
                // velocity change.
                target.m_20334_(0.0D, Math.min(0.0D, target.m_20184_().f_82480_), 0.0D);
                target.f_19864_ = true;
            }
        }

        private void damageTargets(List<LivingEntity> targets, float amount) {
            for (LivingEntity target : targets) {
                // The damage source is built from the owner, so hits are attributed to the player
                // who released the field.
                target.m_6469_(owner.m_269291_().m_269075_(owner), amount);
            }
        }

        /**
         * With no targets, this spawns 4 harmless bolts at points inside 0.78 of the radius.
         * Otherwise up to 4 targets take STRIKE_DAMAGE, and the leftover slots up to 5 get
         * harmless bolts near targets. A non-empty pulse therefore always makes 5 bolts.
         */
        private void strikePulse(List<LivingEntity> targets) {
            if (targets.isEmpty()) {
                for (int i = 0; i < 4; i++) {
                    spawnVanillaLightning(randomFieldPoint(i, 0.78D));
                }
                return;
            }

            int strikes = Math.min(4, targets.size());
            for (int i = 0; i < strikes; i++) {
                // The start index shifts with age / 14, so successive pulses lead with different
                // targets. For example, with 2 targets at age 15 the start is 1, and targets 1
                // then 0 are struck.
                LivingEntity target = targets.get((age / STRIKE_INTERVAL_TICKS + i) % targets.size());
                strikeTarget(target, i, true);
            }

            for (int i = strikes; i < 5; i++) {
                // Decorative bolts cycle over targets by (age + i). Each is offset up to 1.25
                // horizontally by seed-driven trigonometry.
                LivingEntity target = targets.get((age + i) % targets.size());
                Vec3 jitter = new Vec3(
                        Math.cos(seed + age * 0.31D + i) * 1.25D,
                        0.0D,
                        Math.sin(seed + age * 0.27D + i) * 1.25D
                );
                spawnVanillaLightning(centerOf(target).m_82549_(jitter));
            }
        }

        private void strikeTarget(LivingEntity target, int index, boolean damage) {
            Vec3 strike = centerOf(target);
            spawnVanillaLightning(strike);
            if (damage) {
                // The only lightning damage. The bolts themselves are spawned with damage 0.
                target.m_6469_(owner.m_269291_().m_269075_(owner), STRIKE_DAMAGE);
            }
        }

        /**
         * Deterministic despite the name. The angle steps with age and by 1.884 rad per index. The
         * radius factor 0.35 + ((age + 7·index) % 10) / 15 ranges from 0.35 to 0.95. For example,
         * age 7 and index 1 give 14 % 10 = 4, a factor of about 0.617, and about 4.32 blocks at
         * scale 1.0.
         */
        private Vec3 randomFieldPoint(int index, double innerScale) {
            double angle = seed * 0.003D + age * 0.41D + index * 1.884D;
            double radius = FIELD_RADIUS * innerScale * (0.35D + ((age + index * 7) % 10) / 15.0D);
            return new Vec3(center.f_82479_ + Math.cos(angle) * radius, center.f_82480_ + 0.15D, center.f_82481_ + Math.sin(angle) * radius);
        }

        private void spawnVanillaLightning(Vec3 point) {
            // Bolt creation can yield null. The particles below still spawn in that case.
            LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
            if (bolt != null) {
                bolt.m_6034_(point.f_82479_, point.f_82480_, point.f_82481_);
                bolt.m_20874_(true);
                bolt.setDamage(0.0F);
                level.m_7967_(bolt);
            }
            level.m_8767_(ParticleTypes.f_123747_, point.f_82479_, point.f_82480_ + 0.35D, point.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            level.m_8767_(BLUE_WHITE_FIELD, point.f_82479_, point.f_82480_ + 0.55D, point.f_82481_, 36, 0.28D, 0.52D, 0.28D, 0.02D);
        }

        /**
         * Draws 17 dust points (i = 0..16) along the straight from–to line. Sine and cosine
         * offsets of at most 0.11 in x and 0.09 in z make it waver. segmentsHint only shifts the
         * phase. Points 0, 4, 8, 12 and 16 add a second particle type.
         */
        private void spawnFieldArc(Vec3 from, Vec3 to, int segmentsHint) {
            int segments = 16;
            for (int i = 0; i <= segments; i++) {
                double t = i / (double) segments;
                double wave = Math.sin(seed * 0.01D + age * 0.73D + segmentsHint * 3.0D + i * 1.618D) * 0.11D;
                double sideWave = Math.cos(seed * 0.013D + age * 0.49D + segmentsHint + i * 0.77D) * 0.09D;
                Vec3 point = from.m_82520_((to.f_82479_ - from.f_82479_) * t + wave, (to.f_82480_ - from.f_82480_) * t, (to.f_82481_ - from.f_82481_) * t + sideWave);
                level.m_8767_(BLUE_WHITE_FIELD, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
                if (i % 4 == 0) {
                    level.m_8767_(ParticleTypes.f_123810_, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.015D, 0.015D, 0.015D, 0.0D);
                }
            }
        }

        private void spawnField() {
            // Every even age draws three rings (radius ± 0.11), each with 144 points at two
            // heights, for 864 dust. The middle ring adds 12 accents. The pattern rotates 0.018
            // rad per tick.
            if (age % 2 == 0) {
                int ringPoints = 144;
                for (int ring = -1; ring <= 1; ring++) {
                    double radius = FIELD_RADIUS + ring * 0.11D;
                    for (int i = 0; i < ringPoints; i++) {
                        double angle = Math.PI * 2.0D * i / ringPoints + age * 0.018D;
                        double x = Math.cos(angle) * radius;
                        double z = Math.sin(angle) * radius;
                        double verticalWave = Math.sin(age * 0.18D + i * 0.37D) * 0.035D;
                        level.m_8767_(BLUE_WHITE_FIELD, center.f_82479_ + x, center.f_82480_ + 0.10D + verticalWave, center.f_82481_ + z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
                        level.m_8767_(BLUE_WHITE_FIELD, center.f_82479_ + x, center.f_82480_ + 0.23D + verticalWave, center.f_82481_ + z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
                        if (i % 12 == 0 && ring == 0) {
                            level.m_8767_(ParticleTypes.f_123810_, center.f_82479_ + x * 0.99D, center.f_82480_ + 0.34D + verticalWave, center.f_82481_ + z * 0.99D, 1, 0.006D, 0.006D, 0.006D, 0.0D);
                        }
                    }
                }
                // Nested inside the even-age branch, which already holds whenever age % 4 == 0.
                // Every fourth tick it adds 16 wall columns of 4 dust points, reaching 0.35 to
                // 2.81 above the center.
                if (age % 4 == 0) {
                    int wallCount = 16;
                    for (int i = 0; i < wallCount; i++) {
                        double angle = Math.PI * 2.0D * i / wallCount + age * 0.035D;
                        double x = Math.cos(angle) * FIELD_RADIUS;
                        double z = Math.sin(angle) * FIELD_RADIUS;
                        for (int y = 0; y < 4; y++) {
                            level.m_8767_(BLUE_WHITE_FIELD, center.f_82479_ + x, center.f_82480_ + 0.35D + y * 0.82D, center.f_82481_ + z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
                        }
                    }
                }
            }

            // Every seventh tick an arc runs from a full-radius point raised 1.35 to an inner
            // point (scale 0.34) raised 0.5.
            if (age % 7 == 0) {
                Vec3 a = randomFieldPoint(0, 1.0D);
                Vec3 b = randomFieldPoint(1, 0.34D);
                spawnFieldArc(a.m_82549_(new Vec3(0.0D, 1.35D, 0.0D)), b.m_82549_(new Vec3(0.0D, 0.50D, 0.0D)), 8);
            }
        }
    }
}
