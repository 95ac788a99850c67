/*
 * A two-mode sword whose held ability either fires a chaining beam or launches a slow damaging
 * orb, with the mode kept as an integer in the stack's tag. The press handler toggles the mode or
 * starts use through RyzesRavagerCooldownRuntime. The per-tick hold handler then either pulses the
 * beam or, for the orb, calls the release handler on the final tick. Beam targeting clips against
 * blocks, picks the nearest entity along the ray, then hops between nearby entities, and either
 * sends the path to a client renderer found by reflection or applies damage. Orbs live in a static
 * list that the server end-of-tick handler advances and prunes.
 */
package com.galtalin.arctanianarmor;

import com.galtalin.vault.item.HammerImpactTargetGuard;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "arctanias_vault", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class RyzesRavagerItem extends SwordItem {

    /**
     * Shared by orbs of every player and level; entries are added by the release handler and
     * removed by onServerTick once their tick returns false.
     */
    private static final List<ActiveOrb> ACTIVE_ORBS = new ArrayList<>();
    /**
     * A missing tag, or any value other than MODE_ORB, reads as beam mode, so a fresh stack starts
     * in beam mode.
     */
    private static final String MODE_TAG = "RyzesRavagerAbilityMode";
    private static final int MODE_BEAM = 0;
    private static final int MODE_ORB = 1;

    /**
     * Elapsed ticks in both use handlers are this minus the remaining duration; for example,
     * remaining 130 means elapsed 10.
     */
    private static final int USE_DURATION_TICKS = 140;
    private static final int HELD_BEAM_START_TICKS = 1;
    private static final int HELD_BEAM_INTERVAL_TICKS = 10;
    /**
     * Minimum elapsed hold for an orb launch; USE_DURATION_TICKS - CHARGE_TICKS also gives the
     * 100-tick beam cooldown.
     */
    private static final int CHARGE_TICKS = 40;
    /**
     * At ORB_SPEED 0.14 an orb covers 100 × 0.14 = 14 blocks, and with DAMAGE_INTERVAL_TICKS 10 it
     * pulses damage 10 times.
     */
    private static final int ORB_DURATION_TICKS = 100;
    private static final int DAMAGE_INTERVAL_TICKS = 10;
    private static final double ORB_SPEED = 0.14D;
    private static final double DAMAGE_RADIUS = 4.0D;
    /**
     * Compared against squared distances, so the radius check needs no square root.
     */
    private static final double DAMAGE_RADIUS_SQUARED = DAMAGE_RADIUS * DAMAGE_RADIUS;
    /**
     * Evaluates to 3.75 per orb pulse.
     */
    private static final float DAMAGE = 7.5F / 2.0F;

    private static final double BEAM_RANGE = 40.0D;
    private static final double BEAM_HIT_RADIUS = 0.72D;
    private static final double CHAIN_RADIUS = 3.5D;
    private static final double CHAIN_RADIUS_SQUARED = CHAIN_RADIUS * CHAIN_RADIUS;
    /**
     * Includes the first beam target, so at most seven hops follow it.
     */
    private static final int MAX_CHAIN_TARGETS = 8;
    /**
     * The first beam target takes 5.125; every chained target after it takes HELD_CHAIN_DAMAGE,
     * 4.25.
     */
    private static final float HELD_BEAM_DAMAGE = 10.25F / 2.0F;
    private static final float HELD_CHAIN_DAMAGE = 8.5F / 2.0F;
    /**
     * Offsets from the eye along the forward, right and negative-up axes built in handPoint; the
     * orb and the beam each start from their own point in front of the player.
     */
    private static final double ORB_FORWARD_OFFSET = 1.05D;
    private static final double ORB_SIDE_OFFSET = 0.44D;
    private static final double ORB_DOWN_OFFSET = 0.24D;
    private static final double BEAM_FORWARD_OFFSET = 0.72D;
    private static final double BEAM_SIDE_OFFSET = 0.38D;
    private static final double BEAM_DOWN_OFFSET = 0.48D;

    public RyzesRavagerItem(Properties properties) {
        // Base stats passed to SwordItem: Tiers.NETHERITE with attack modifier 4 and speed
        // modifier -2.4.
        super(Tiers.NETHERITE, 4, -2.4F, properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // When player.m_6144_() is true, the press only flips the mode and shows its name (aqua
        // for Orb, blue for Chain Beam), and use is not started.
        if (player.m_6144_()) {
            int mode = toggleAbility(stack);
            player.m_5661_(Component.m_237113_(mode == MODE_ORB ? "Orb" : "Chain Beam").m_130940_(mode == MODE_ORB ? ChatFormatting.AQUA : ChatFormatting.BLUE), true);
            return InteractionResultHolder.m_19096_(stack);
        }
        if (!isOrbMode(stack)) {
            // Whether use begins is decided inside RyzesRavagerCooldownRuntime; the returned
            // holder is the same either way.
            RyzesRavagerCooldownRuntime.startUsingIfReady(player, hand);
            return InteractionResultHolder.m_19096_(stack);
        }
        RyzesRavagerCooldownRuntime.startUsingIfReady(player, hand);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.NONE;
    }

    @Override
    public int m_8105_(ItemStack stack) {
        // The beam path stops itself at elapsed 120, and the orb path fires when remaining reaches
        // 1, both within this limit.
        return USE_DURATION_TICKS;
    }

    @Override
    public void m_5929_(Level level, LivingEntity entity, ItemStack stack, int remainingUseDuration) {
        // Orb mode charges silently and launches on the last tick of a full hold; only beam mode
        // acts throughout the hold.
        if (!(entity instanceof Player player)) {
            return;
        }
        // Cooldown is not checked here for the orb because m_5551_ checks charge and cooldown
        // itself; remaining 1 gives elapsed 139, well past CHARGE_TICKS.
        if (isOrbMode(stack)) {
            if (remainingUseDuration <= 1) {
                m_5551_(stack, level, player, remainingUseDuration);
                RyzesRavagerCooldownRuntime.stopUsing(player);
            }
            return;
        }
        // While the cooldown runs, the beam does nothing for the whole hold.
        if (RyzesRavagerCooldownRuntime.isCooldownActive(player, stack)) {
            return;
        }

        int elapsedTicks = USE_DURATION_TICKS - remainingUseDuration;
        if (elapsedTicks < HELD_BEAM_START_TICKS) {
            return;
        }
        // At elapsed 120 the beam ends itself with the 100-tick cooldown (140 - 40) and stops use,
        // so a full hold deals damage at elapsed 10, 20 … 110: eleven pulses.
        if (elapsedTicks >= 120) {
            RyzesRavagerCooldownRuntime.addCooldown(player, stack, USE_DURATION_TICKS - CHARGE_TICKS);
            RyzesRavagerCooldownRuntime.stopUsing(player);
            return;
        }
        // When level.m_5776_() is true the beam is redrawn on every elapsed tick with zero damage,
        // which fireBeam turns into a render call only.
        if (level.m_5776_()) {
            fireBeam(level, player, 0.0F, 0.0F);
            return;
        }
        // The damaging side acts only on multiples of HELD_BEAM_INTERVAL_TICKS.
        if (elapsedTicks % HELD_BEAM_INTERVAL_TICKS != 0) {
            return;
        }

        fireBeam(level, player, HELD_BEAM_DAMAGE, HELD_CHAIN_DAMAGE);
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int remainingUseDuration) {
        if (!(entity instanceof Player player)) {
            return;
        }
        // Releasing in beam mode starts the 100-tick cooldown unless one is already running, so an
        // early release still leads to a cooldown.
        if (!isOrbMode(stack)) {
            if (!RyzesRavagerCooldownRuntime.isCooldownActive(player, stack)) {
                RyzesRavagerCooldownRuntime.addCooldown(player, stack, USE_DURATION_TICKS - CHARGE_TICKS);
            }
            return;
        }
        int chargeTicks = USE_DURATION_TICKS - remainingUseDuration;
        // A release before 40 elapsed ticks does nothing; for example, remaining 110 means 30
        // charge ticks, so there is no orb and no cooldown.
        if (chargeTicks < CHARGE_TICKS) {
            return;
        }
        if (RyzesRavagerCooldownRuntime.isCooldownActive(player, stack)) {
            return;
        }

        Vec3 direction = player.m_20154_().m_82541_();
        // The spawn point is the orb hand point pushed another 0.7 along the look direction.
        Vec3 start = orbHandPoint(player).m_82549_(direction.m_82490_(0.7D));
        // When level.f_46443_ is true, only the visual orb is spawned, with a seed masked to 16
        // bits (0–65535). The damaging ActiveOrb exists only on a ServerLevel, and both branches
        // start a 140-tick cooldown.
        if (level.f_46443_) {
            long seed = (player.m_20148_().getLeastSignificantBits() ^ level.m_46467_()) & 0xFFFFL;
            triggerClientOrb(start, direction, seed);
            RyzesRavagerCooldownRuntime.addCooldown(player, stack, 140);
            return;
        }
        if (level instanceof ServerLevel serverLevel) {
            ACTIVE_ORBS.add(new ActiveOrb(serverLevel, player, start, direction));
            RyzesRavagerCooldownRuntime.addCooldown(player, stack, 140);
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs only in the END phase; the empty check skips creating an iterator when no orbs
        // exist.
        if (event.phase != TickEvent.Phase.END || ACTIVE_ORBS.isEmpty()) {
            return;
        }

        // Removing through the iterator keeps iteration valid while expired orbs are dropped in
        // place.
        Iterator<ActiveOrb> iterator = ACTIVE_ORBS.iterator();
        while (iterator.hasNext()) {
            if (!iterator.next().tick()) {
                iterator.remove();
            }
        }
    }

    private static int toggleAbility(ItemStack stack) {
        // Orb becomes beam, and anything else, including a missing tag, becomes orb; the value is
        // written through m_41784_ on the stack.
        int mode = isOrbMode(stack) ? MODE_BEAM : MODE_ORB;
        stack.m_41784_().m_128405_(MODE_TAG, mode);
        return mode;
    }

    public static boolean isOrbMode(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128451_(MODE_TAG) == MODE_ORB;
    }

    /**
     * Targets and points are computed the same way on both sides; the m_5776_ branch only renders,
     * and the other only damages.
     */
    private static void fireBeam(Level level, Player player, float baseDamage, float chainDamage) {
        Vec3 start = player.m_146892_();
        Vec3 direction = player.m_20154_().m_82541_();
        double beamDistance = clippedBeamDistance(level, player, start, direction);
        List<LivingEntity> targets = collectBeamChain(level, player, start, direction, beamDistance);
        Vec3[] beamPoints = beamPoints(player, start, direction, beamDistance, targets);

        if (level.m_5776_()) {
            long seed = (player.m_20148_().getMostSignificantBits() ^ level.m_46467_()) & 0xFFFFL;
            triggerClientBeam(beamPoints, seed);
            return;
        }

        // Damage follows chain order: targets.get(0) takes baseDamage, and every later target
        // takes chainDamage.
        float damage = baseDamage;
        for (LivingEntity target : targets) {
            applyBeamDamage(player, target, damage);
            damage = chainDamage;
        }
    }

    private static void applyBeamDamage(Player player, LivingEntity target, float damage) {
        // The zero values passed by the render-only call skip the hurt call entirely.
        if (damage <= 0.0F) {
            return;
        }
        target.m_6469_(player.m_269291_().m_269075_(player), damage);
    }

    private static double clippedBeamDistance(Level level, Player player, Vec3 start, Vec3 direction) {
        Vec3 end = start.m_82549_(direction.m_82490_(BEAM_RANGE));
        BlockHitResult hit = level.m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (hit.m_6662_() == HitResult.Type.BLOCK) {
            // Distance to the block hit, capped at BEAM_RANGE; for example, a hit 12 blocks away
            // gives 12, so targets behind the block are never considered.
            return Math.min(BEAM_RANGE, Math.sqrt(hit.m_82450_().m_82557_(start)));
        }
        return BEAM_RANGE;
    }

    /**
     * Returns the ray's first hit followed by successive nearest neighbours, each within
     * CHAIN_RADIUS of the previous target's center; an empty list means nothing was on the beam.
     * The seen set stops any entity from being chained twice, so the loop ends at
     * MAX_CHAIN_TARGETS or when no unseen target is near.
     */
    private static List<LivingEntity> collectBeamChain(Level level, Player player, Vec3 start, Vec3 direction, double beamDistance) {
        List<LivingEntity> targets = new ArrayList<>();
        LivingEntity first = findBeamTarget(level, player, start, direction, beamDistance);
        if (first == null) {
            return targets;
        }

        Set<Entity> seen = new HashSet<>();
        targets.add(first);
        seen.add(first);
        LivingEntity previous = first;
        while (targets.size() < MAX_CHAIN_TARGETS) {
            LivingEntity next = findNextChainTarget(level, player, centerOf(previous), seen);
            if (next == null) {
                break;
            }
            targets.add(next);
            seen.add(next);
            previous = next;
        }
        return targets;
    }

    private static LivingEntity findBeamTarget(Level level, Player player, Vec3 start, Vec3 direction, double beamDistance) {
        Vec3 end = start.m_82549_(direction.m_82490_(beamDistance));
        // The box spans the beam segment grown by 2 on every side, so entities beside the ray are
        // fetched; the exact test follows.
        AABB searchBox = new AABB(
                Math.min(start.f_82479_, end.f_82479_),
                Math.min(start.f_82480_, end.f_82480_),
                Math.min(start.f_82481_, end.f_82481_),
                Math.max(start.f_82479_, end.f_82479_),
                Math.max(start.f_82480_, end.f_82480_),
                Math.max(start.f_82481_, end.f_82481_)
        ).m_82400_(2.0D);

        LivingEntity closest = null;
        double closestDistance = Double.MAX_VALUE;
        for (Entity candidate : level.m_6249_(player, searchBox, entity -> isTarget(entity, player))) {
            Vec3 center = centerOf(candidate);
            double toCenterX = center.f_82479_ - start.f_82479_;
            double toCenterY = center.f_82480_ - start.f_82480_;
            double toCenterZ = center.f_82481_ - start.f_82481_;
            // Projects the start-to-center vector onto the unit direction; negative values lie
            // behind the player, and values past beamDistance lie beyond the block hit.
            double distanceAlongBeam = toCenterX * direction.f_82479_ + toCenterY * direction.f_82480_ + toCenterZ * direction.f_82481_;
            if (distanceAlongBeam < 0.0D || distanceAlongBeam > beamDistance) {
                continue;
            }
            // Squared distance from the ray: for a center offset (3,4,0) with direction (1,0,0),
            // 25 - 9 = 16, which is 4 blocks off the beam and a miss. The max guards against small
            // negative rounding.
            double perpendicularDistanceSquared = Math.max(0.0D, toCenterX * toCenterX + toCenterY * toCenterY + toCenterZ * toCenterZ
                    - (distanceAlongBeam * distanceAlongBeam));
            // The radius is at least 0.72 and grows once m_20205_() exceeds about 1.24; for
            // example, 2.0 gives 1.16.
            double radius = Math.max(BEAM_HIT_RADIUS, candidate.m_20205_() * 0.58D);
            // Keeps the candidate nearest along the beam, not the one nearest the ray.
            if (perpendicularDistanceSquared <= radius * radius && distanceAlongBeam < closestDistance) {
                closest = (LivingEntity) candidate;
                closestDistance = distanceAlongBeam;
            }
        }
        return closest;
    }

    private static LivingEntity findNextChainTarget(Level level, Player player, Vec3 from, Set<Entity> seen) {
        AABB searchBox = new AABB(
                from.f_82479_ - CHAIN_RADIUS,
                from.f_82480_ - CHAIN_RADIUS,
                from.f_82481_ - CHAIN_RADIUS,
                from.f_82479_ + CHAIN_RADIUS,
                from.f_82480_ + CHAIN_RADIUS,
                from.f_82481_ + CHAIN_RADIUS
        );
        LivingEntity closest = null;
        // Starting at 12.25 rejects the box corners, which reach about 6.06 blocks, leaving a true
        // 3.5-block sphere; with <=, a later, equally near candidate replaces an earlier one.
        double closestDistance = CHAIN_RADIUS_SQUARED;
        for (Entity candidate : level.m_6249_(player, searchBox, entity -> isTarget(entity, player) && !seen.contains(entity))) {
            double distance = centerOf(candidate).m_82557_(from);
            if (distance <= closestDistance) {
                closest = (LivingEntity) candidate;
                closestDistance = distance;
            }
        }
        return closest;
    }

    private static Vec3[] beamPoints(Player player, Vec3 start, Vec3 direction, double beamDistance, List<LivingEntity> targets) {
        Vec3 handPoint = beamHandPoint(player);
        // With no targets the beam is drawn from the hand to the clipped end; otherwise it runs
        // from the hand to each target center in chain order, giving size + 1 points.
        if (targets.isEmpty()) {
            return new Vec3[] {handPoint, start.m_82549_(direction.m_82490_(beamDistance))};
        }

        Vec3[] points = new Vec3[targets.size() + 1];
        points[0] = handPoint;
        for (int i = 0; i < targets.size(); i++) {
            points[i + 1] = centerOf(targets.get(i));
        }
        return points;
    }

    private static Vec3 beamHandPoint(Player player) {
        return handPoint(player, BEAM_FORWARD_OFFSET, BEAM_SIDE_OFFSET, BEAM_DOWN_OFFSET);
    }

    private static Vec3 orbHandPoint(Player player) {
        return handPoint(player, ORB_FORWARD_OFFSET, ORB_SIDE_OFFSET, ORB_DOWN_OFFSET);
    }

    private static Vec3 handPoint(Player player, double forwardOffset, double sideOffset, double downOffset) {
        Vec3 eye = player.m_146892_();
        Vec3 forward = player.m_20154_().m_82541_();
        // Horizontal right vector; falls back to +X when looking straight up or down
        Vec3 flatRight = new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_);
        Vec3 right = flatRight.m_82556_() > 0.0001D ? flatRight.m_82541_() : new Vec3(1.0D, 0.0D, 0.0D);
        Vec3 up = right.m_82537_(forward);
        up = up.m_82556_() > 0.0001D ? up.m_82541_() : new Vec3(0.0D, 1.0D, 0.0D);
        // The result is eye + forward·forwardOffset + right·sideOffset − up·downOffset; for the
        // beam that is 0.72 ahead, 0.38 along right and 0.48 against up.
        return eye.m_82549_(forward.m_82490_(forwardOffset)).m_82549_(right.m_82490_(sideOffset)).m_82549_(up.m_82490_(-downOffset));
    }

    private static boolean isTarget(Entity entity, Player player) {
        // Excludes the player, non-living entities, entities failing m_6084_() and those rejected
        // by HammerImpactTargetGuard; beam, chain and orb targeting all share this filter.
        return entity != player
                && entity instanceof LivingEntity
                && entity.m_6084_()
                && HammerImpactTargetGuard.isValidImpactTarget(entity);
    }

    private static Vec3 centerOf(Entity entity) {
        // Uses the entity's x and z, with height from m_20227_(0.5); it serves beam projection,
        // chain distances and drawn beam points.
        return new Vec3(entity.m_20185_(), entity.m_20227_(0.5D), entity.m_20189_());
    }

    private static void triggerClientOrb(Vec3 start, Vec3 direction, long seed) {
        // The renderer is looked up by name on each call; if the class or method is absent, the
        // reflective failure is swallowed and nothing is drawn.
        try {
            Class<?> rendererClass = Class.forName("com.galtalin.arctanianarmor.RyzesRavagerClientOrbRenderer");
            rendererClass.getMethod("spawn", Vec3.class, Vec3.class, long.class).invoke(null, start, direction, seed);
        } catch (ReflectiveOperationException ignored) {
        }
    }

    private static void triggerClientBeam(Vec3[] points, long seed) {
        try {
            Class<?> rendererClass = Class.forName("com.galtalin.arctanianarmor.RyzesRavagerClientOrbRenderer");
            // Casting points to Object passes the array as one argument instead of spreading it as
            // varargs.
            rendererClass.getMethod("spawnBeam", Vec3[].class, long.class).invoke(null, (Object) points, seed);
        } catch (ReflectiveOperationException ignored) {
        }
    }

    /**
     * A single orb that moves in a straight line from its start at ORB_SPEED per tick and pulses
     * damage around its center.
     */
    private static final class ActiveOrb {
        private final ServerLevel level;
        private final Player owner;
        private final Vec3 direction;
        private final long seed;
        private Vec3 center;
        private int age;

        private ActiveOrb(ServerLevel level, Player owner, Vec3 start, Vec3 direction) {
            this.level = level;
            this.owner = owner;
            this.center = start;
            this.direction = direction.m_82541_();
            this.seed = level.m_46467_() ^ owner.m_20148_().getLeastSignificantBits();
        }

        private boolean tick() {
            // The orb ends early once owner.m_6084_() is false; otherwise age runs from 1 to 100.
            if (age >= ORB_DURATION_TICKS || !owner.m_6084_()) {
                return false;
            }
            age++;
            center = center.m_82549_(direction.m_82490_(ORB_SPEED));
            if (age % DAMAGE_INTERVAL_TICKS == 0) {
                damageTargets();
            }
            // Returns false at age 100, after the last move and pulse, so the orb deals 10 pulses
            // before onServerTick removes it.
            return age < ORB_DURATION_TICKS;
        }

        private void damageTargets() {
            AABB area = new AABB(
                    center.f_82479_ - DAMAGE_RADIUS,
                    center.f_82480_ - DAMAGE_RADIUS,
                    center.f_82481_ - DAMAGE_RADIUS,
                    center.f_82479_ + DAMAGE_RADIUS,
                    center.f_82480_ + DAMAGE_RADIUS,
                    center.f_82481_ + DAMAGE_RADIUS
            );
            // A cube query followed by an exact sphere check; each target within 4 blocks of the
            // center takes 3.75 per pulse, with the owner as the damage source.
            for (Entity candidate : level.m_6249_(owner, area, entity -> isTarget(entity, owner))) {
                double dx = candidate.m_20185_() - center.f_82479_;
                double dy = candidate.m_20227_(0.5D) - center.f_82480_;
                double dz = candidate.m_20189_() - center.f_82481_;
                double distanceSquared = dx * dx + dy * dy + dz * dz;
                if (distanceSquared <= DAMAGE_RADIUS_SQUARED) {
                    candidate.m_6469_(owner.m_269291_().m_269075_(owner), DAMAGE);
                }
            }
        }

    }
}
