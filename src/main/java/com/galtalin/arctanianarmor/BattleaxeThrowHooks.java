/*
 * Runs a thrown-battleaxe mechanic: release spawns an item display carrying a copy of the held
 * stack and records it in ACTIVE_THROWS under the player's UUID. Each end-phase player tick
 * advances that throw through ActiveThrow.tick. The throw flies outward until it meets a block,
 * hits an entity, or reaches OUTBOUND_TICKS, then homes back toward the player's eyes. finish
 * removes the display, gives the copy back when a unit was taken, and plays a sound. Logging out
 * or dying ends a throw at once, and a player can have only one throw at a time.
 */
package com.galtalin.arctanianarmor;

import com.galtalin.vault.item.BatsDraupnirToxinHooks;
import com.galtalin.vault.item.HammerImpactTargetGuard;

import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

public final class BattleaxeThrowHooks {
    /**
     * Charge is USE_DURATION_TICKS minus the remaining use time; with 71,990 remaining the charge
     * is 10 ticks, exactly MIN_CHARGE_TICKS.
     */
    private static final int USE_DURATION_TICKS = 72_000;
    private static final int MIN_CHARGE_TICKS = 10;
    private static final int OUTBOUND_TICKS = 18;
    private static final int MAX_LIFE_TICKS = 100;
    private static final int THROW_COOLDOWN_TICKS = 30;
    private static final double THROW_SPEED = 1.65D;
    private static final double RETURN_BASE_SPEED = 0.78D;
    private static final float THROW_DAMAGE = 5.0F;

    /**
     * Holds at most one entry per player; nothing else refers to an in-flight throw.
     */
    private static final ConcurrentMap<UUID, ActiveThrow> ACTIVE_THROWS = new ConcurrentHashMap<>();

    private BattleaxeThrowHooks() {
    }

    public static void release(ItemStack stack, Level level, LivingEntity livingEntity, int remainingUseDuration) {
        if (!(livingEntity instanceof Player player) || stack == null || level == null || level.m_5776_()) {
            return;
        }
        int chargedTicks = USE_DURATION_TICKS - remainingUseDuration;
        if (chargedTicks < MIN_CHARGE_TICKS) {
            return;
        }
        UUID id = player.m_20148_();
        // A second release while a throw is still tracked does nothing and consumes nothing.
        if (ACTIVE_THROWS.containsKey(id)) {
            return;
        }

        // Runs before the copy is taken, so the thrown copy reflects the stack as it stands after
        // this call.
        BatsDraupnirToxinHooks.prepareForRelease(stack);
        ItemStack thrown = stack.m_41777_();
        thrown.m_41764_(1);
        int maxDamage = thrown.m_41776_();
        if (maxDamage > 0) {
            // Adds one to the copy's m_41773_ value, capped at maxDamage - 1; with maxDamage 250
            // and a current value of 249 it stays at 249.
            thrown.m_41721_(Math.min(thrown.m_41773_() + 1, Math.max(0, maxDamage - 1)));
        }

        // Decides both whether a unit is taken from the held stack and whether the copy is given
        // back at the end.
        boolean creative = player.m_150110_().f_35937_;
        if (!creative) {
            stack.m_41774_(1);
        }

        Vec3 direction = player.m_20154_().m_82541_();
        Vec3 eyePos = player.m_146892_();
        // Spawns 0.9 ahead of the eyes along the look direction and 0.25 lower.
        Vec3 spawnPos = new Vec3(
                eyePos.f_82479_ + direction.f_82479_ * 0.90D,
                eyePos.f_82480_ + direction.f_82480_ * 0.90D - 0.25D,
                eyePos.f_82481_ + direction.f_82481_ * 0.90D);

        Display.ItemDisplay display = new Display.ItemDisplay(EntityType.f_268643_, level);
        display.m_20049_("galtalin_thrown_battleaxe");
        display.m_6034_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_);
        SlotAccess slot = display.m_141942_(0);
        if (slot != null) {
            // The display gets its own copy, so the stack it shows and the tracked stack are
            // separate objects.
            slot.m_142104_(thrown.m_41777_());
        }
        setDisplayContext(display);
        orient(display, direction, 0);

        // If the display cannot be added, the copy is given back only when a unit was taken, and
        // no throw is tracked.
        if (!level.m_7967_(display)) {
            if (!creative) {
                returnItem(player, thrown);
            }
            return;
        }

        // Starting velocity is the unit look direction scaled by THROW_SPEED, 1.65 per tick.
        ActiveThrow active = new ActiveThrow(display, thrown, direction.m_82490_(THROW_SPEED), !creative);
        ACTIVE_THROWS.put(id, active);
        player.m_36335_().m_41524_(thrown.m_41720_(), THROW_COOLDOWN_TICKS);
        level.m_6269_(null, player, SoundEvents.f_12520_, SoundSource.PLAYERS, 1.0F, 1.0F);
    }

    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event == null || event.phase != TickEvent.Phase.END || event.player == null) {
            return;
        }
        Player player = event.player;
        Level level = player.m_9236_();
        if (level == null || level.m_5776_()) {
            return;
        }
        // Runs on every end-phase tick of every player, whether or not that player has a throw.
        BatsDraupnirToxinHooks.tickLevel(level);
        UUID id = player.m_20148_();
        ActiveThrow active = ACTIVE_THROWS.get(id);
        if (active == null) {
            return;
        }
        if (!player.m_6084_()) {
            // A dead player's throw ends with brokenOrRemoved set, so the copy goes straight to
            // m_36176_ instead of the inventory.
            finish(id, player, active, true);
            return;
        }
        active.tick(id, player);
    }

    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // A throw still in flight is caught at once, so the item is back before the player is
        // saved.
        Player player = event.getEntity();
        ActiveThrow active = ACTIVE_THROWS.get(player.m_20148_());
        if (active != null) {
            finish(player.m_20148_(), player, active, false);
        }
    }

    /**
     * Any failure is ignored, and the display keeps whatever context it already had.
     */
    private static void setDisplayContext(Display.ItemDisplay display) {
        // The item display context setter is private, so it is called reflectively
        try {
            Method method = Display.ItemDisplay.class.getDeclaredMethod("m_269028_", ItemDisplayContext.class);
            method.setAccessible(true);
            method.invoke(display, ItemDisplayContext.FIXED);
        } catch (Throwable ignored) {
        }
    }

    /**
     * 57.2957763671875 converts radians to degrees. For a direction of (0, 0, 1), atan2 gives 90°,
     * so yaw is 0 and pitch 0 is applied as 90°.
     */
    private static void orient(Display.ItemDisplay display, Vec3 direction, int age) {
        double horizontal = Math.sqrt(direction.f_82479_ * direction.f_82479_ + direction.f_82481_ * direction.f_82481_);
        float yaw = (float) (Math.atan2(direction.f_82481_, direction.f_82479_) * 57.2957763671875D) - 90.0F;
        float pitch = (float) -(Math.atan2(direction.f_82480_, horizontal) * 57.2957763671875D);
        display.m_146922_(yaw);
        display.m_146926_(90.0F + pitch);
    }

    private static void finish(UUID id, Player player, ActiveThrow active, boolean brokenOrRemoved) {
        // The two-argument remove only deletes the entry if it still maps to this throw.
        ACTIVE_THROWS.remove(id, active);
        if (active.display != null && active.display.m_6084_()) {
            active.display.m_146870_();
        }
        if (active.returnItem) {
            if (brokenOrRemoved) {
                player.m_36176_(active.stack.m_41777_(), false);
            } else {
                returnItem(player, active.stack);
            }
        }
        // The sound plays on every finish, including death, timeout and logout.
        player.m_9236_().m_6269_(null, player, SoundEvents.f_12516_, SoundSource.PLAYERS, 1.0F, 1.0F);
    }

    private static void returnItem(Player player, ItemStack stack) {
        ItemStack toReturn = stack.m_41777_();
        // The copy goes to m_36176_ only when m_36054_ rejects it and m_41619_ reports it
        // non-empty.
        if (!player.m_150109_().m_36054_(toReturn) && !toReturn.m_41619_()) {
            player.m_36176_(toReturn, false);
        }
    }

    /**
     * velocity changes only during the outbound phase, returning switches on once and never back,
     * and ticks counts from the throw's start across both phases.
     */
    private static final class ActiveThrow {
        private final Display.ItemDisplay display;
        private final ItemStack stack;
        private final boolean returnItem;
        private Vec3 velocity;
        private boolean returning;
        private int ticks;

        private ActiveThrow(Display.ItemDisplay display, ItemStack stack, Vec3 velocity, boolean returnItem) {
            this.display = display;
            this.stack = stack;
            this.velocity = velocity;
            this.returnItem = returnItem;
        }

        private void tick(UUID id, Player player) {
            // ticks is only incremented when the display is still present, and a throw lasts at
            // most MAX_LIFE_TICKS, 100 ticks, before it ends with brokenOrRemoved set.
            if (display == null || !display.m_6084_() || ++ticks > MAX_LIFE_TICKS) {
                finish(id, player, this, true);
                return;
            }

            Vec3 old = display.m_20182_();
            if (!returning) {
                Vec3 next = old.m_82549_(velocity);
                Level level = player.m_9236_();
                // The block test runs before moving, so on a hit the display stays at its old
                // position while the impact fires at the intended next point.
                if (hitsBlock(level, display, old, next)) {
                    BatsDraupnirToxinHooks.triggerImpact(stack, player, level, next);
                    returning = true;
                    return;
                }
                display.m_6034_(next.f_82479_, next.f_82480_, next.f_82481_);
                orient(display, velocity, ticks);
                if (tryHit(player, display, old, next) || ticks >= OUTBOUND_TICKS) {
                    returning = true;
                } else {
                    // Speed decays by 1.5% each tick it misses; after 17 decays it is about 1.65 ×
                    // 0.773 ≈ 1.28.
                    velocity = velocity.m_82490_(0.985D);
                }
                return;
            }

            Vec3 eye = player.m_146892_();
            Vec3 target = new Vec3(eye.f_82479_, eye.f_82480_ - 0.20D, eye.f_82481_);
            Vec3 toTarget = target.m_82546_(old);
            // The throw is caught once it comes within 1.05 of a point 0.2 below the eyes.
            if (toTarget.m_82553_() < 1.05D) {
                BattleaxeThrowHooks.finish(id, player, this, false);
                return;
            }
            // Return speed grows with the total tick count. Returning at tick 18 gives 0.78 + 0.45
            // = 1.23, and from tick 35 onward it stays capped at 1.65.
            double speed = Math.min(THROW_SPEED, RETURN_BASE_SPEED + ticks * 0.025D);
            Vec3 returnVelocity = toTarget.m_82541_().m_82490_(speed);
            display.m_6034_(old.f_82479_ + returnVelocity.f_82479_,
                    old.f_82480_ + returnVelocity.f_82480_,
                    old.f_82481_ + returnVelocity.f_82481_);
            orient(display, returnVelocity, ticks);
        }

        private boolean tryHit(Player player, Display.ItemDisplay display, Vec3 old, Vec3 next) {
            Level level = player.m_9236_();
            // The search box spans the segment just travelled, grown by 0.2 on every side, so fast
            // steps do not skip over targets.
            AABB box = new AABB(
                    Math.min(old.f_82479_, next.f_82479_),
                    Math.min(old.f_82480_, next.f_82480_),
                    Math.min(old.f_82481_, next.f_82481_),
                    Math.max(old.f_82479_, next.f_82479_),
                    Math.max(old.f_82480_, next.f_82480_),
                    Math.max(old.f_82481_, next.f_82481_)).m_82400_(0.20D);
            List<Entity> candidates = level.m_6249_(display, box, entity -> isValidHit(player, entity));
            if (candidates == null || candidates.isEmpty()) {
                return false;
            }
            // Only the first candidate in list order takes THROW_DAMAGE and triggers the impact.
            Entity target = candidates.get(0);
            target.m_6469_(display.m_269291_().m_269525_(display, player), THROW_DAMAGE);
            BatsDraupnirToxinHooks.triggerImpact(stack, player, level, target.m_20182_());
            level.m_6269_(null, display, SoundEvents.f_12514_, SoundSource.PLAYERS, 1.0F, 1.0F);
            return true;
        }

        private boolean hitsBlock(Level level, Display.ItemDisplay display, Vec3 old, Vec3 next) {
            try {
                // Fluids are ignored; any exception during the clip counts as no hit.
                BlockHitResult hit = level.m_45547_(new ClipContext(
                        old,
                        next,
                        ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE,
                        display));
                return hit != null && hit.m_6662_() != HitResult.Type.MISS;
            } catch (Throwable ignored) {
                return false;
            }
        }

        private static boolean isValidHit(Player player, Entity entity) {
            // The thrower is excluded, and a target must pass HammerImpactTargetGuard and report
            // m_6084_ true.
            return HammerImpactTargetGuard.isValidImpactTarget(entity)
                    && entity != player
                    && entity.m_6084_();
        }
    }
}
