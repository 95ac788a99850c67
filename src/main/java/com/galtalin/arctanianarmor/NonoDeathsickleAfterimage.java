/*
 * Throws one item-display entity per player and moves it in a straight line, one step per player
 * tick, damaging mobs and players whose padded boxes the step crosses. spawn discards any earlier
 * afterimage for that player, builds and aims the display, and stores an ActiveAfterimage in
 * ACTIVE under the player's UUID, but only if the level accepted the entity. onPlayerTick advances
 * that entry at END phase and removes and discards it once tick returns false. Logout and server
 * stopping also remove and discard entries. The display context, brightness and transformation are
 * set through reflective calls whose failures are ignored.
 */
package com.galtalin.arctanianarmor;

import com.mojang.math.Transformation;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Brightness;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Throws a short-lived afterimage of the Deathsickle forward from the player's hand.
 *
 * <p>The afterimage can travel through walls/entities, but only damages mobs and players.
 * Each active projectile tracks its own hit targets so it cannot repeatedly damage the
 * same entity as the afterimage passes through it.</p>
 */
@Mod.EventBusSubscriber(modid = "arctanias_vault", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NonoDeathsickleAfterimage {
    /**
     * Caps the length of the whole path. At SPEED 1.45, eleven full steps reach about 15.95, the
     * twelfth is clipped to the remaining 1.05, and the next tick ends the flight.
     */
    private static final double MAX_TRAVEL_BLOCKS = 17.0;
    private static final double SPEED = 1.45;
    /**
     * Applied at most once per target per afterimage, because successful hits are recorded in
     * ActiveAfterimage.damaged.
     */
    private static final float PASS_THROUGH_DAMAGE = 8.0F;
    /**
     * Grows each candidate's box on every side in intersectsPath, so a box spanning 0 to 1 is
     * tested as -0.48 to 1.48. This is separate from the fixed 0.9 broad-phase padding in
     * damageTargets.
     */
    private static final double HIT_PADDING = 0.48;
    private static final float DISPLAY_SCALE = 1.18F;
    /**
     * Added to the Z rotation once per tick. By the last step (ticks 11) the extra rotation is
     * 5.72 radians, just under one full turn.
     */
    private static final float SPIN_RADIANS_PER_TICK = 0.52F;
    /**
     * Item shown by the display; createDisplayStack falls back to the used stack when nothing is
     * registered under this id.
     */
    private static final ResourceLocation AFTERIMAGE_ITEM = new ResourceLocation(
            "arctanias_vault",
            "nono_deathsickle_afterimage"
    );
    /**
     * Holds at most one entry per player UUID and is shared by spawn, the tick handler, logout and
     * server stopping. Each path that takes an entry out of the map also discards its display.
     */
    private static final ConcurrentMap<UUID, ActiveAfterimage> ACTIVE = new ConcurrentHashMap<>();

    private NonoDeathsickleAfterimage() {
    }

    /**
     * Returns without doing anything when level, player or usedStack is null, or when
     * level.m_5776_() is true. A null hand is treated as the main hand.
     */
    public static void spawn(Level level, Player player, InteractionHand hand, ItemStack usedStack) {
        if (level == null || player == null || usedStack == null || level.m_5776_()) {
            return;
        }

        UUID playerId = player.m_20148_();
        // Removing the old entry first keeps one afterimage per player. The replaced display is
        // discarded instead of being left in the world with nothing ticking it.
        ActiveAfterimage old = ACTIVE.remove(playerId);
        if (old != null) {
            old.discard();
        }

        // The start point is 0.92 blocks along the look vector from the eye, shifted 0.35 sideways
        // and then lowered by 0.18. The sideways offset comes from yaw alone, so it stays
        // horizontal whatever the pitch. At yaw 0 the main hand gives an offset of (-0.35, 0, 0)
        // and the off hand gives (0.35, 0, 0).
        Vec3 look = player.m_20154_().m_82541_();
        Vec3 eye = player.m_146892_();
        double side = hand == InteractionHand.OFF_HAND ? -0.35 : 0.35;
        double yawRadians = Math.toRadians(player.m_146908_());
        Vec3 flatSide = new Vec3(-Math.cos(yawRadians) * side, 0.0, -Math.sin(yawRadians) * side);
        Vec3 aimed = eye.m_82549_(look.m_82490_(0.92)).m_82549_(flatSide);
        Vec3 spawn = new Vec3(aimed.f_82479_, aimed.f_82480_ - 0.18, aimed.f_82481_);

        ItemStack displayStack = createDisplayStack(usedStack);
        Display.ItemDisplay display = new Display.ItemDisplay(EntityType.f_268643_, level);
        display.m_20049_("galtalin_nono_deathsickle_afterimage");
        display.m_6034_(spawn.f_82479_, spawn.f_82480_, spawn.f_82481_);
        display.m_141942_(0).m_142104_(displayStack);
        setDisplayContext(display);
        setFullBright(display);
        // Aiming the display and setting spin tick 0 before the entity is added means its first
        // state already faces along look.
        orient(display, look);
        setSidewaysSpin(display, 0);

        // If m_7967_ returns false, nothing is stored and the display is not tracked.
        if (level.m_7967_(display)) {
            ACTIVE.put(playerId, new ActiveAfterimage(display, look.m_82541_()));
        }
    }

    /**
     * Only the END phase is handled, so each afterimage advances once per tick of its owner.
     * Nothing happens when level.m_5776_() is true.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event == null || event.phase != TickEvent.Phase.END || event.player == null) {
            return;
        }
        Player player = event.player;
        Level level = player.m_9236_();
        if (level == null || level.m_5776_()) {
            return;
        }

        UUID playerId = player.m_20148_();
        ActiveAfterimage active = ACTIVE.get(playerId);
        if (active == null) {
            return;
        }
        if (!active.tick(level, player)) {
            // The two-argument remove deletes the entry only if it still maps to this instance, so
            // an afterimage stored by a newer spawn is kept.
            ACTIVE.remove(playerId, active);
            active.discard();
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event == null || event.getEntity() == null) {
            return;
        }
        ActiveAfterimage active = ACTIVE.remove(event.getEntity().m_20148_());
        if (active != null) {
            active.discard();
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // ConcurrentHashMap's key-set iterator tolerates removal during the loop. The null check
        // covers entries that another path removed first.
        for (UUID playerId : ACTIVE.keySet()) {
            ActiveAfterimage active = ACTIVE.remove(playerId);
            if (active != null) {
                active.discard();
            }
        }
    }

    /**
     * Looks up a declared method on Display.ItemDisplay that takes an ItemDisplayContext and
     * invokes it with FIXED. The lookup is repeated on every call, and any Throwable is swallowed,
     * leaving the display unchanged.
     */
    private static void setDisplayContext(Display.ItemDisplay display) {
        try {
            Method method = Display.ItemDisplay.class.getDeclaredMethod(
                    "m_269028_",
                    ItemDisplayContext.class
            );
            method.setAccessible(true);
            method.invoke(display, ItemDisplayContext.FIXED);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Uses the same reflective pattern on Display with Brightness(15, 15). A failed lookup or
     * invocation is silently ignored.
     */
    private static void setFullBright(Display.ItemDisplay display) {
        try {
            Method method = Display.class.getDeclaredMethod(
                    "m_269586_",
                    Brightness.class
            );
            method.setAccessible(true);
            method.invoke(display, new Brightness(15, 15));
        } catch (Throwable ignored) {
        }
    }

    /**
     * Builds a transformation with zero translation, a Y rotation of 90°, and a Z rotation of 90°
     * plus ticks × 0.52 radians. It uses uniform DISPLAY_SCALE and an identity second rotation.
     * For example, ticks 3 gives Z ≈ 1.571 + 1.56 = 3.13 radians. This runs every tick, so the
     * reflective lookup runs every tick too.
     */
    private static void setSidewaysSpin(Display.ItemDisplay display, int ticks) {
        try {
            Method method = Display.class.getDeclaredMethod(
                    "m_269214_",
                    Transformation.class
            );
            method.setAccessible(true);
            Quaternionf base = new Quaternionf()
                    .rotationY((float) Math.toRadians(90.0))
                    .rotateZ((float) Math.toRadians(90.0) + ticks * SPIN_RADIANS_PER_TICK);
            Transformation transformation = new Transformation(
                    new Vector3f(0.0F, 0.0F, 0.0F),
                    base,
                    new Vector3f(DISPLAY_SCALE, DISPLAY_SCALE, DISPLAY_SCALE),
                    new Quaternionf()
            );
            method.invoke(display, transformation);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Prefers a fresh stack of the registered afterimage item. Otherwise it returns a stack
     * derived from usedStack through m_41777_ and m_41764_(1).
     */
    private static ItemStack createDisplayStack(ItemStack usedStack) {
        Item afterimageItem = ForgeRegistries.ITEMS.getValue(AFTERIMAGE_ITEM);
        if (afterimageItem != null) {
            return new ItemStack(afterimageItem);
        }
        ItemStack copy = usedStack.m_41777_();
        copy.m_41764_(1);
        return copy;
    }

    /**
     * Converts the direction to degrees: yaw is atan2(z, x) minus 90 and pitch is -atan2(y,
     * horizontal length). Direction (0, 0, 1) gives yaw 0, (1, 0, 0) gives yaw -90, and straight
     * up (0, 1, 0) gives pitch -90.
     */
    private static void orient(Display.ItemDisplay display, Vec3 direction) {
        double horizontal = Math.sqrt(direction.f_82479_ * direction.f_82479_ + direction.f_82481_ * direction.f_82481_);
        float itemDisplayYaw = (float) (Math.atan2(direction.f_82481_, direction.f_82479_) * 57.2957763671875) - 90.0F;
        float pitch = (float) -(Math.atan2(direction.f_82480_, horizontal) * 57.2957763671875);
        display.m_146922_(itemDisplayYaw);
        display.m_146926_(pitch);
    }

    /**
     * Per-throw state: the display, a direction fixed at spawn, the targets already hurt, the
     * distance covered so far, and the tick count that drives the spin.
     */
    private static final class ActiveAfterimage {
        private final Display.ItemDisplay display;
        private final Vec3 direction;
        /**
         * A UUID is added only when the damage call succeeds, so a target whose hurt call returned
         * false can be hit on a later step.
         */
        private final Set<UUID> damaged = new HashSet<>();
        private double traveled;
        private int ticks;

        private ActiveAfterimage(Display.ItemDisplay display, Vec3 direction) {
            this.display = display;
            this.direction = direction;
        }

        /**
         * Returns false to end the throw when the display or player is null or fails m_6084_, or
         * when the travel cap has been reached. Otherwise it moves one step.
         */
        private boolean tick(Level level, Player player) {
            if (display == null || !display.m_6084_() || player == null || !player.m_6084_()) {
                return false;
            }
            if (traveled >= MAX_TRAVEL_BLOCKS) {
                return false;
            }

            Vec3 from = display.m_20182_();
            double remaining = MAX_TRAVEL_BLOCKS - traveled;
            double distance = Math.min(SPEED, remaining);
            Vec3 to = from.m_82549_(direction.m_82490_(distance));

            // Damage is checked along the segment from the current position to the new one before
            // the display moves, so every step's whole path is tested once.
            damageTargets(level, player, from, to);
            display.m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
            orient(display, direction);
            setSidewaysSpin(display, ticks);

            // The counter is incremented after the spin is set, so the first tick reuses spin 0
            // from spawn, and the distance is added only after a completed step.
            ticks += 1;
            traveled += distance;
            return true;
        }

        /**
         * The broad phase is an axis-aligned box around both endpoints, padded by 0.9. The query's
         * predicate then keeps only valid, not-yet-damaged targets whose padded box the segment
         * actually crosses.
         */
        private void damageTargets(Level level, Player player, Vec3 from, Vec3 to) {
            double padding = 0.9;
            AABB sweep = new AABB(
                    Math.min(from.f_82479_, to.f_82479_) - padding,
                    Math.min(from.f_82480_, to.f_82480_) - padding,
                    Math.min(from.f_82481_, to.f_82481_) - padding,
                    Math.max(from.f_82479_, to.f_82479_) + padding,
                    Math.max(from.f_82480_, to.f_82480_) + padding,
                    Math.max(from.f_82481_, to.f_82481_) + padding
            );
            List<Entity> candidates = level.m_6249_(
                    display,
                    sweep,
                    entity -> isValidTarget(entity, player)
                            && !damaged.contains(entity.m_20148_())
                            && intersectsPath(entity, from, to)
            );
            if (candidates.isEmpty()) {
                return;
            }

            // One damage source, built from the display and the player, is shared by every
            // candidate in this step.
            DamageSource source = display.m_269291_().m_269525_(display, player);
            for (Entity entity : candidates) {
                if (entity.m_6469_(source, PASS_THROUGH_DAMAGE)) {
                    damaged.add(entity.m_20148_());
                }
            }
        }

        /**
         * Excludes the thrower, requires m_6084_, and accepts only Mob or Player instances.
         */
        private boolean isValidTarget(Entity entity, Player player) {
            return entity != null
                    && entity != player
                    && entity.m_6084_()
                    && (entity instanceof Mob || entity instanceof Player);
        }

        /**
         * A hit counts if either endpoint lies inside the inflated box or the segment clips it.
         * Endpoint checks catch steps that start or end inside the box.
         */
        private boolean intersectsPath(Entity entity, Vec3 from, Vec3 to) {
            if (!(entity instanceof LivingEntity)) {
                return false;
            }
            AABB box = entity.m_20191_().m_82400_(HIT_PADDING);
            return box.m_82390_(from) || box.m_82390_(to) || box.m_82371_(from, to).isPresent();
        }

        /**
         * Calls m_146870_ only on a non-null display that passes m_6084_, so calling it again
         * after the display is gone does nothing.
         */
        private void discard() {
            if (display != null && display.m_6084_()) {
                display.m_146870_();
            }
        }
    }
}
