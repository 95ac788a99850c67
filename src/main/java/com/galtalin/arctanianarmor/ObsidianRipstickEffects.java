/*
 * Runs a thrown-weapon effect on the server. release() takes the charged item out of the player's
 * hand and sends an ItemDisplay along the look direction. Each END-phase player tick advances that
 * throw. When the throw touches a Mob or Player, the same display becomes an ActiveTornado that
 * circles the target and damages entities around it. The display then flies back, and the item
 * goes back to the hand it left. All in-flight state sits in three concurrent maps keyed by player
 * UUID, so each player has at most one charge, one throw and one tornado at a time.
 */
package com.galtalin.arctanianarmor;

import com.mojang.math.Transformation;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Brightness;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Quaternionf;
import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "arctanias_vault", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ObsidianRipstickEffects {
    /**
     * Blocks the throw display moves per tick; a 26-block range at 1.55 takes 16 full steps (24.8
     * blocks) plus a final 1.2-block step.
     */
    private static final double THROW_SPEED = 1.55D;
    private static final double THROW_RANGE = 26.0D;
    /**
     * Padding added to the per-tick path box before the finer per-entity test in findHit.
     */
    private static final double THROW_HIT_PADDING = 0.85D;
    private static final double TORNADO_RADIUS = 6.0D;
    /**
     * Tornado lifetime in ticks: orbiting runs while ticks is 0 to 99, and the return starts on
     * the tick after.
     */
    private static final int TORNADO_TICKS = 100;
    private static final int DAMAGE_INTERVAL_TICKS = 10;
    private static final float TORNADO_DAMAGE = 1.0F;
    private static final float CHARGE_SPIN_BASE = 0.22F;
    // Base spin speed for the in-air/thrown ripstick. Increase to make the
    // horizontal assets spin faster in flight.
    private static final float THROWN_SPIN = 0.62F;

    /**
     * Drives a throw that hit something: the thrown display orbits the target's last known
     * position, while a separate wisp display spins at the centre.
     */
    private static final class ActiveTornado {
        private final Display.ItemDisplay orbitDisplay;
        private final int targetId;
        private final ItemStack returnStack;
        private final InteractionHand hand;
        private final List<Display.ItemDisplay> tornadoDisplays = new ArrayList<>();
        /**
         * Follows the target each tick while the target is found and passes the m_6084_ check; if
         * the target vanishes, the tornado stays where it was last seen.
         */
        private Vec3 center;
        private int ticks;
        private boolean returning;
        private boolean restored;
        private int returnTicks;

        /**
         * Receives the same display the throw used, so no entity is spawned here; it is retagged
         * and starts at scale 1.04, facing along the player's look.
         */
        private ActiveTornado(Level level, Player player, Entity target, Display.ItemDisplay orbitDisplay, ItemStack returnStack, InteractionHand hand) {
            this.orbitDisplay = orbitDisplay;
            this.targetId = target.m_19879_();
            this.center = target.m_20182_();
            this.returnStack = returnStack;
            this.hand = hand;
            orbitDisplay.m_20049_("galtalin_obsidian_ripstick_tornado");
            orientYawOnly(orbitDisplay, player.m_20154_().m_82541_());
            setHorizontalSpin(orbitDisplay, 0, 1.04F, THROWN_SPIN);
        }

        /**
         * Returns false once the item is back with the player, which tells onPlayerTick to drop
         * and discard this tornado; returning true keeps it.
         */
        private boolean tick(Level level, Player player) {
            if (restored) {
                return false;
            }
            // A missing or dead player freezes the tornado in place without restoring, so the item
            // waits until the player is alive again or logs out.
            if (player == null || !player.m_6084_()) {
                return true;
            }
            // If the orbit display disappears early, the item is restored at once with the same
            // 50-tick m_41524_ call that the normal return uses.
            if (orbitDisplay == null || !orbitDisplay.m_6084_()) {
                discardTornadoVisuals();
                restoreToHand(player, hand, returnStack);
                player.m_36335_().m_41524_(returnStack.m_41720_(), 50);
                restored = true;
                return false;
            }

            if (returning) {
                return tickReturn(player);
            }

            // At the 100th tick the wisps are removed and the first return step runs in this same
            // tick.
            if (ticks >= TORNADO_TICKS) {
                returning = true;
                discardTornadoVisuals();
                return tickReturn(player);
            }

            Entity target = level.m_6815_(targetId);
            if (target != null && target.m_6084_()) {
                center = target.m_20182_();
            }

            updateOrbit();
            updateTornadoVisuals(level);
            damageNearby(level, player);
            ticks++;
            return true;
        }

        /**
         * Angle is ticks * 0.42 rad at radius 3.1; tick 0 sits 3.1 blocks along +x from the
         * centre, and height bobs 1.45 ± 0.35 with a period of about 37 ticks.
         */
        private void updateOrbit() {
            double spin = ticks * 0.42D;
            double orbitRadius = 3.1D;
            double x = center.f_82479_ + Math.cos(spin) * orbitRadius;
            double y = center.f_82480_ + 1.45D + Math.sin(ticks * 0.17D) * 0.35D;
            double z = center.f_82481_ + Math.sin(spin) * orbitRadius;
            orbitDisplay.m_6034_(x, y, z);
            // (-sin, 0, cos) is perpendicular to the radius, so the display faces along its
            // circular motion.
            Vec3 tangent = new Vec3(-Math.sin(spin), 0.0D, Math.cos(spin));
            orientYawOnly(orbitDisplay, tangent);
            setHorizontalSpin(orbitDisplay, ticks, 1.05F, THROWN_SPIN);
        }

        /**
         * Copies returnStack at count 1 and sets CustomModelData to one of three consecutive
         * values chosen by index % 3.
         */
        private ItemStack makeTornadoVisualStack(int index) {
            ItemStack stack = returnStack.m_41777_();
            stack.m_41764_(1);
            CompoundTag tag = stack.m_41784_();
            tag.m_128405_("CustomModelData", 910119 + (index % 3));
            return stack;
        }

        /**
         * With the single wisp created by ensureTornadoVisuals, i is 0, so band, ring, radius and
         * y are all 0; the wisp sits at the centre and turns 0.62 rad per tick.
         */
        private void updateTornadoVisuals(Level level) {
            ensureTornadoVisuals(level);
            for (int i = 0; i < tornadoDisplays.size(); i++) {
                Display.ItemDisplay display = tornadoDisplays.get(i);
                if (display == null || !display.m_6084_()) {
                    continue;
                }
                int band = i % 12;
                int ring = i / 12;
                double y = 0.0D + band * 0.17D;
                double baseRadius = 0.0D + band * 0.0D;
                double spin = ticks * (0.62D + ring * 0.0D) + band * 0.65D + ring * (Math.PI / 9.0D);
                double sway = Math.sin(ticks * 0.21D + i) * 0.0D;
                double x = center.f_82479_ + Math.cos(spin) * (baseRadius + sway);
                double z = center.f_82481_ + Math.sin(spin) * (baseRadius + sway);
                display.m_6034_(x, center.f_82480_ + y, z);
                orientYawOnly(display, new Vec3(-Math.sin(spin), 0.0D, Math.cos(spin)));
                float scale = band < 2 ? 0.01F : (band < 4 ? 0.01F : 0.01F);
                setHorizontalSpin(display, ticks + i * 11, scale, 0.20F);
            }
        }

        /**
         * Builds the wisp only while the list is empty. If creation or the m_7967_ call fails,
         * nothing is added and the next tick tries again. The return path never calls this, so
         * wisps are not rebuilt after discardTornadoVisuals.
         */
        private void ensureTornadoVisuals(Level level) {
            if (!tornadoDisplays.isEmpty()) {
                return;
            }
            for (int i = 0; i < 1; i++) {
                Display.ItemDisplay display = createDisplay(level, makeTornadoVisualStack(i), "galtalin_obsidian_ripstick_tornado_wisp");
                if (display == null) {
                    continue;
                }
                double angle = i * (Math.PI / 9.0D);
                int band = i % 12;
                double radius = 0.0D + band * 0.0D;
                display.m_6034_(center.f_82479_ + Math.cos(angle) * radius, center.f_82480_ + 0.0D + band * 0.17D, center.f_82481_ + Math.sin(angle) * radius);
                orientYawOnly(display, new Vec3(-Math.sin(angle), 0.0D, Math.cos(angle)));
                setHorizontalSpin(display, i * 11, 0.01F, 0.20F);
                if (level.m_7967_(display)) {
                    tornadoDisplays.add(display);
                }
            }
        }

        /**
         * Clears the list after discarding, so a later ensureTornadoVisuals starts from nothing.
         */
        private void discardTornadoVisuals() {
            for (Display.ItemDisplay display : tornadoDisplays) {
                if (display != null && display.m_6084_()) {
                    display.m_146870_();
                }
            }
            tornadoDisplays.clear();
        }

        /**
         * Runs on every orbit tick and applies a flat 6.5 damage to each entity it selects, with
         * knockback cancelled.
         */
        private void damageNearby(Level level, Player player) {
            // The box spans 6 blocks each way horizontally, 0.5 below and 4.8 above the centre;
            // isTornadoHit then cuts its corners with a 6.6-block distance check.
            AABB area = new AABB(center.f_82479_ - TORNADO_RADIUS, center.f_82480_ - 0.5D, center.f_82481_ - TORNADO_RADIUS, center.f_82479_ + TORNADO_RADIUS, center.f_82480_ + 4.8D, center.f_82481_ + TORNADO_RADIUS);
            DamageSource source = player.m_269291_().m_269075_(player);
            List<Entity> entities = level.m_6249_(orbitDisplay, area, entity -> isTornadoHit(player, entity));
            for (Entity entity : entities) {
                hurtNoKnockback(entity, source, 6.5F);
            }
        }

        /**
         * Flies back toward a point 1.25 above the player's position, not toward the hand point
         * used by ActiveThrow.
         */
        private boolean tickReturn(Player player) {
            if (restored) {
                return false;
            }

            discardTornadoVisuals();

            Vec3 pos = orbitDisplay.m_20182_();
            Vec3 target = player.m_20182_();
            // Restores when within 0.95 blocks or after 45 return ticks; at 2.15 blocks per tick
            // the cap allows about 96.75 blocks of flight.
            Vec3 toTarget = new Vec3(target.f_82479_ - pos.f_82479_, target.f_82480_ + 1.25D - pos.f_82480_, target.f_82481_ - pos.f_82481_);
            double distance = Math.sqrt(toTarget.f_82479_ * toTarget.f_82479_ + toTarget.f_82480_ * toTarget.f_82480_ + toTarget.f_82481_ * toTarget.f_82481_);
            if (distance <= RETURN_RESTORE_DISTANCE || returnTicks >= RETURN_MAX_TICKS) {
                restoreToHand(player, hand, returnStack);
                player.m_36335_().m_41524_(returnStack.m_41720_(), 50);
                restored = true;
                if (orbitDisplay != null && orbitDisplay.m_6084_()) {
                    orbitDisplay.m_146870_();
                }
                return false;
            }

            Vec3 direction = toTarget.m_82541_();
            // Capping the step at the remaining distance keeps the display from overshooting the
            // player.
            Vec3 next = pos.m_82549_(direction.m_82490_(Math.min(RETURN_SPEED, distance)));
            orbitDisplay.m_6034_(next.f_82479_, next.f_82480_, next.f_82481_);
            orientYawOnly(orbitDisplay, direction);
            setHorizontalSpin(orbitDisplay, ticks + returnTicks, 1.08F, THROWN_SPIN);
            returnTicks++;
            return true;
        }

        /**
         * Used when a new throw or a logout interrupts this tornado. The item is restored only
         * once, and the display and wisps are always removed.
         */
        private void forceReturn(Player player) {
            if (!restored && player != null) {
                discardTornadoVisuals();
                restoreToHand(player, hand, returnStack);
                player.m_36335_().m_41524_(returnStack.m_41720_(), 50);
                restored = true;
            }
            discard();
        }

        private void discard() {
            discardTornadoVisuals();
            if (orbitDisplay != null && orbitDisplay.m_6084_()) {
                orbitDisplay.m_146870_();
            }
        }

        /**
         * The distance is measured from the entity's own position to the centre, so a tall mob
         * whose feet are outside 6.6 blocks is skipped.
         */
        private boolean isTornadoHit(Player player, Entity entity) {
            return isValidTarget(entity, player) && entity.m_20182_().m_82554_(center) <= TORNADO_RADIUS + 0.6D;
        }

        /**
         * Saves the entity's velocity before the hit and writes it back afterwards, so the hit
         * adds no push.
         */
        private static boolean hurtNoKnockback(Entity entity, DamageSource source, float damage) {
            Vec3 velocityBefore = entity.m_20184_();
            boolean damaged = entity.m_6469_(source, damage);
            entity.m_20256_(velocityBefore);
            return damaged;
        }
    }

    // Horizontal rest pose for the Obsidian Ripstick display assets.
    private static final float RIPSTICK_HORIZONTAL_X = (float) Math.toRadians(0.0D);
    /**
     * Together with the X and Z angles, this forms the rest pose that setHorizontalSpin applies
     * before its spin around X.
     */
    private static final float RIPSTICK_HORIZONTAL_Y = (float) Math.toRadians(0.0D);
    private static final float RIPSTICK_HORIZONTAL_Z = (float) Math.toRadians(90.0D);

    // Return-flight tuning. Restore distance is in blocks; speed is blocks/tick;
    // max ticks is a safety cap to avoid infinite return animation.
    private static final double RETURN_SPEED = 2.15D;
    private static final int RETURN_MAX_TICKS = 45;
    private static final double RETURN_RESTORE_DISTANCE = 0.95D;

    private static final DustParticleOptions OBSIDIAN_DUST = new DustParticleOptions(new Vector3f(0.09F, 0.07F, 0.13F), 1.35F);
    private static final DustParticleOptions PURPLE_DUST = new DustParticleOptions(new Vector3f(0.38F, 0.12F, 0.62F), 1.12F);
    private static final DustParticleOptions WHITE_DUST = new DustParticleOptions(new Vector3f(0.74F, 0.70F, 0.86F), 0.82F);

    /**
     * One entry per player UUID in each map. The concurrent maps and their two-argument remove
     * calls mean a map entry is dropped only if it still holds the instance that was just ticked.
     */
    private static final ConcurrentMap<UUID, ChargeState> CHARGES = new ConcurrentHashMap<>();
    private static final ConcurrentMap<UUID, ActiveThrow> THROWS = new ConcurrentHashMap<>();
    private static final ConcurrentMap<UUID, ActiveTornado> TORNADOES = new ConcurrentHashMap<>();

    private ObsidianRipstickEffects() {
    }

    public static void updateCharge(Level level, Player player, ItemStack ignoredStack, int ignoredChargeTicks) {
    }

    /**
     * Any pending charge display is removed first. Past that, the method acts only when m_5776_ is
     * false and chargeTicks has reached requiredTicks.
     */
    public static void release(Level level, Player player, ItemStack stack, int chargeTicks, int requiredTicks) {
        if (level == null || player == null || stack == null) {
            return;
        }

        UUID playerId = player.m_20148_();

        ChargeState charge = CHARGES.remove(playerId);
        if (charge != null) {
            charge.discard();
        }

        if (level.m_5776_() || chargeTicks < requiredTicks) {
            return;
        }

        // An earlier throw or tornado for this player is force-returned first, so its item is back
        // before the new throw takes the hand.
        ActiveThrow activeThrow = THROWS.remove(playerId);
        if (activeThrow != null) {
            activeThrow.forceReturn(player);
        }

        ActiveTornado activeTornado = TORNADOES.remove(playerId);
        if (activeTornado != null) {
            activeTornado.forceReturn(player);
        }

        // The thrown copy is set to count 1, and then the released hand slot is overwritten with
        // ItemStack.f_41583_; thrownStack is what comes back later.
        ItemStack thrownStack = stack.m_41777_();
        thrownStack.m_41764_(1);
        InteractionHand releasedHand = player.m_7655_();
        player.m_21008_(releasedHand, ItemStack.f_41583_);

        Display.ItemDisplay display = new Display.ItemDisplay(EntityType.f_268643_, level);
        ItemStack visualStack = thrownStack.m_41777_();
        visualStack.m_41764_(1);

        Vec3 direction = player.m_20154_().m_82541_();
        Vec3 handPos = player.m_146892_().m_82549_(direction.m_82490_(0.85D));
        // Spawns 0.85 blocks ahead of the eyes along the look and 0.12 lower. For example, looking
        // straight along +x from eye (0, 65, 0) gives (0.85, 64.88, 0).
        Vec3 spawnPos = new Vec3(handPos.f_82479_, handPos.f_82480_ - 0.12D, handPos.f_82481_);

        display.m_20049_("galtalin_obsidian_ripstick_throw");
        display.m_6034_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_);
        display.m_141942_(0).m_142104_(visualStack);
        setDisplayContext(display);
        setFullBright(display);
        orientYawOnly(display, direction);
        setHorizontalSpin(display, 0, 1.10F, THROWN_SPIN);

        // If m_7967_ rejects the display, no throw is recorded and the item goes straight back to
        // the released hand.
        if (level.m_7967_(display)) {
            THROWS.put(playerId, new ActiveThrow(display, direction, thrownStack, releasedHand));
        } else {
            restoreToHand(player, releasedHand, thrownStack);
        }
    }

    /**
     * Advances this player's effects once per tick, in the END phase and only when m_5776_ is
     * false. The throw is ticked before the tornado, so a tornado created by a hit this tick also
     * gets its first tick now.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event == null || event.phase != TickEvent.Phase.END) {
            return;
        }
        Player player = event.player;
        if (player == null) {
            return;
        }
        Level level = player.m_9236_();
        if (level == null || level.m_5776_()) {
            return;
        }

        UUID id = player.m_20148_();

        ChargeState chargeState = CHARGES.get(id);
        // Drops the charge display once the player stops using an item or is using something other
        // than an ObsidianRipstickItem.
        if (chargeState != null && (!player.m_6117_() || !(player.m_21211_().m_41720_() instanceof ObsidianRipstickItem))) {
            CHARGES.remove(id, chargeState);
            chargeState.discard();
        }

        // A false result from tick means the throw is finished or handed off; discard then leaves
        // a transferred display alive.
        ActiveThrow activeThrow = THROWS.get(id);
        if (activeThrow != null && !activeThrow.tick(level, player)) {
            THROWS.remove(id, activeThrow);
            activeThrow.discard();
        }

        ActiveTornado activeTornado = TORNADOES.get(id);
        if (activeTornado != null && !activeTornado.tick(level, player)) {
            TORNADOES.remove(id, activeTornado);
            activeTornado.discard();
        }
    }

    /**
     * On logout, pending displays are removed and any thrown item is returned through forceReturn
     * before the player's state is lost.
     */
    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        Player player = event.getEntity();
        UUID id = player.m_20148_();

        ChargeState chargeState = CHARGES.remove(id);
        if (chargeState != null) {
            chargeState.discard();
        }

        ActiveThrow activeThrow = THROWS.remove(id);
        if (activeThrow != null) {
            activeThrow.forceReturn(player);
        }

        ActiveTornado activeTornado = TORNADOES.remove(id);
        if (activeTornado != null) {
            activeTornado.forceReturn(player);
        }
    }

    /**
     * Creates the display with a count-1 copy of the stack, a tag, the FIXED context and full
     * brightness. It is not placed in the world; callers do that and handle failure.
     */
    private static Display.ItemDisplay createDisplay(Level level, ItemStack stack, String tag) {
        Display.ItemDisplay display = new Display.ItemDisplay(EntityType.f_268643_, level);
        ItemStack visualStack = stack.m_41777_();
        visualStack.m_41764_(1);
        display.m_20049_(tag);
        display.m_141942_(0).m_142104_(visualStack);
        setDisplayContext(display);
        setFullBright(display);
        return display;
    }

    /**
     * Looks the setter up by name on each call. Any failure is swallowed, and the display then
     * keeps its default item context.
     */
    private static void setDisplayContext(Display.ItemDisplay display) {
        try {
            Method setItemTransform = Display.ItemDisplay.class.getDeclaredMethod("m_269028_", ItemDisplayContext.class);
            setItemTransform.setAccessible(true);
            setItemTransform.invoke(display, ItemDisplayContext.FIXED);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Brightness(15, 15) sets the maximum block and sky light, so the item does not dim in dark
     * places; failures are ignored in the same way.
     */
    private static void setFullBright(Display.ItemDisplay display) {
        try {
            Method setBrightnessOverride = Display.class.getDeclaredMethod("m_269586_", Brightness.class);
            setBrightnessOverride.setAccessible(true);
            setBrightnessOverride.invoke(display, new Brightness(15, 15));
        } catch (Throwable ignored) {
        }
    }

    /**
     * Used by the charge display: the item is first turned 90° around Y, then spins around Z by
     * ticks * speed radians, with uniform scale and no offset.
     */
    private static void setSpin(Display.ItemDisplay display, int ticks, float scale, float speed) {
        try {
            Method setTransformation = Display.class.getDeclaredMethod("m_269214_", Transformation.class);
            setTransformation.setAccessible(true);
            Quaternionf rotation = new Quaternionf().rotationY((float) Math.toRadians(90.0D)).rotateZ(ticks * speed);
            Transformation transform = new Transformation(
                new Vector3f(0.0F, 0.0F, 0.0F),
                rotation,
                new Vector3f(scale, scale, scale),
                new Quaternionf()
            );
            setTransformation.invoke(display, transform);
        } catch (Throwable ignored) {
        }
    }

    /**
     * At THROWN_SPIN 0.62 rad per tick, 10 ticks give 6.2 rad, just under one full turn. Because
     * the rest pose turns 90° around Z first, the spin around X keeps the item flat.
     */
    private static void setHorizontalSpin(Display.ItemDisplay display, int ticks, float scale, float speed) {
        try {
            Method setTransformation = Display.class.getDeclaredMethod("m_269214_", Transformation.class);
            setTransformation.setAccessible(true);
            Quaternionf rotation = new Quaternionf()
                .rotationX(RIPSTICK_HORIZONTAL_X)
                .rotateY(RIPSTICK_HORIZONTAL_Y)
                .rotateZ(RIPSTICK_HORIZONTAL_Z)
                .rotateX(ticks * speed);
            Transformation transform = new Transformation(
                new Vector3f(0.0F, 0.0F, 0.0F),
                rotation,
                new Vector3f(scale, scale, scale),
                new Quaternionf()
            );
            setTransformation.invoke(display, transform);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Converts a direction into yaw and pitch in degrees (57.29... is degrees per radian). Pitch
     * is negative when the direction points upward.
     */
    private static void orient(Display.ItemDisplay display, Vec3 direction) {
        double horizontal = Math.sqrt(direction.f_82479_ * direction.f_82479_ + direction.f_82481_ * direction.f_82481_);
        float yaw = (float) (Math.atan2(direction.f_82481_, direction.f_82479_) * 57.2957763671875D) - 90.0F;
        float pitch = (float) -(Math.atan2(direction.f_82480_, horizontal) * 57.2957763671875D);
        display.m_146922_(yaw);
        display.m_146926_(pitch);
    }

    /**
     * Yaw is atan2(z, x) in degrees minus 90: direction (0, 0, 1) gives 0, and (1, 0, 0) gives
     * -90. Pitch is forced to 0 so the display stays level.
     */
    private static void orientYawOnly(Display.ItemDisplay display, Vec3 direction) {
        float yaw = (float) (Math.atan2(direction.f_82481_, direction.f_82479_) * 57.2957763671875D) - 90.0F;
        display.m_146922_(yaw);
        display.m_146926_(0.0F);
    }

    /**
     * Only living Mob or Player instances count, and never the owner, so item entities and other
     * displays are ignored.
     */
    private static boolean isValidTarget(Entity entity, Player owner) {
        return entity != null && entity != owner && entity.m_6084_() && (entity instanceof Mob || entity instanceof Player);
    }

    /**
     * Inflates the entity's box by padding, then accepts it if either endpoint lies inside or the
     * segment from start to end crosses the box.
     */
    private static boolean intersectsPath(Entity entity, Vec3 from, Vec3 to, double padding) {
        if (!(entity instanceof LivingEntity)) {
            return false;
        }

        AABB box = entity.m_20191_().m_82400_(padding);
        if (box.m_82390_(from) || box.m_82390_(to)) {
            return true;
        }
        return box.m_82371_(from, to).isPresent();
    }

    /**
     * For yaw 90 this gives (0, 0, -amount).
     */
    private static Vec3 rightVector(Player player, double amount) {
        double yaw = Math.toRadians(player.m_146908_());
        // For yaw 0 this is (-amount, 0, 0); callers pass a negative amount for the off hand to
        // mirror the side.
        return new Vec3(-Math.cos(yaw) * amount, 0.0D, -Math.sin(yaw) * amount);
    }

    /**
     * Aims at a point near the holding hand: eyes plus 0.28 forward, 0.56 to the side (mirrored
     * for the off hand) and 0.32 down.
     */
    private static Vec3 returnTarget(Player player, InteractionHand hand) {
        Vec3 eye = player.m_146892_();
        Vec3 forward = player.m_20154_().m_82541_().m_82490_(0.28D);
        double side = hand == InteractionHand.OFF_HAND ? -0.56D : 0.56D;
        Vec3 sideways = rightVector(player, side);
        Vec3 down = new Vec3(0.0D, -0.32D, 0.0D);
        return eye.m_82549_(forward).m_82549_(sideways).m_82549_(down);
    }

    private static void restoreToHand(Player player, InteractionHand hand, ItemStack returnStack) {
        // A dead player's inventory may be wiped at respawn, so the item is dropped where they
        // are instead.
        if (player != null && !player.m_6084_() && returnStack != null) {
            player.m_36176_(returnStack.m_41777_(), false);
            return;
        }
        // A living player, or a null player, goes through ObsidianRipstickReturnHelper.restore
        // with the hand the item left.
        ObsidianRipstickReturnHelper.restore(player, hand, returnStack);
    }

    /**
     * Holds one display shown beside the player while charging; onPlayerTick, release and logout
     * remove it from CHARGES and discard it.
     */
    private static final class ChargeState {
        private final Display.ItemDisplay display;

        private ChargeState(Level level, ItemStack stack) {
            this.display = createDisplay(level, stack, "galtalin_obsidian_ripstick_charge");
            level.m_7967_(display);
        }

        /**
         * Copies the current stack into the display each call, so changes to the held item show
         * up.
         */
        private void update(Player player, ItemStack stack, int ticks) {
            if (display == null || !display.m_6084_()) {
                return;
            }

            display.m_141942_(0).m_142104_(stack.m_41777_());

            Vec3 base = player.m_20182_();
            Vec3 forward = player.m_20154_().m_82541_().m_82490_(0.28D);
            Vec3 side = rightVector(player, player.m_7655_() == InteractionHand.OFF_HAND ? -0.72D : 0.72D);
            Vec3 pos = base.m_82549_(forward).m_82549_(side);

            // Placed 0.28 forward, 0.72 to the side and 1.12 above the player's feet, with yaw
            // offset by -90 to match orientYawOnly.
            display.m_6034_(pos.f_82479_, pos.f_82480_ + 1.12D, pos.f_82481_);
            display.m_146922_(player.m_146908_() - 90.0F);
            display.m_146926_(0.0F);
            // Spin speed grows by 0.018 rad per tick up to an extra 0.5. At 10 ticks it is 0.40
            // rad per tick, and from 28 ticks on it stays at 0.72.
            setSpin(display, ticks, 0.92F, CHARGE_SPIN_BASE + Math.min(0.5F, ticks * 0.018F));
        }

        private void discard() {
            if (display != null && display.m_6084_()) {
                display.m_146870_();
            }
        }
    }

    /**
     * Moves the thrown display in a straight line. It either hands the display to a tornado on a
     * hit or flies back once the range is used up.
     */
    private static final class ActiveThrow {
        private final Display.ItemDisplay display;
        private final Vec3 direction;
        private final ItemStack returnStack;
        private final InteractionHand hand;
        private double traveled;
        private int ticks;
        private int returnTicks;
        /**
         * Set when the display has gone to an ActiveTornado, so discard must leave that display
         * alive.
         */
        private boolean transferredToTornado;
        private boolean returning;
        private boolean restored;

        private ActiveThrow(Display.ItemDisplay display, Vec3 direction, ItemStack returnStack, InteractionHand hand) {
            this.display = display;
            this.direction = direction;
            this.returnStack = returnStack;
            this.hand = hand;
        }

        private boolean tick(Level level, Player player) {
            if (restored) {
                return false;
            }
            // Keeps the throw frozen while the player is dead or missing, as ActiveTornado does.
            if (player == null || !player.m_6084_()) {
                return true;
            }
            // Unlike the tornado paths, restores done by ActiveThrow make no m_41524_ call.
            if (display == null || !display.m_6084_()) {
                restoreToHand(player, hand, returnStack);
                restored = true;
                return false;
            }

            if (returning) {
                return tickReturn(player);
            }

            if (traveled >= THROW_RANGE) {
                returning = true;
                return tickReturn(player);
            }

            Vec3 from = display.m_20182_();
            // The last step is shortened so traveled lands exactly on THROW_RANGE before the
            // return begins.
            double step = Math.min(THROW_SPEED, THROW_RANGE - traveled);
            Vec3 to = from.m_82549_(direction.m_82490_(step));
            Entity hit = findHit(level, player, from, to);

            // On a hit, the display jumps to the target's mid-height and is registered as this
            // player's tornado. Returning false then removes the throw without discarding the
            // display.
            if (hit != null) {
                display.m_6034_(hit.m_20185_(), hit.m_20186_() + hit.m_20206_() * 0.5D, hit.m_20189_());
                transferredToTornado = true;
                // put replaces any tornado already stored for this player.
                TORNADOES.put(player.m_20148_(), new ActiveTornado(level, player, hit, display, returnStack, hand));
                return false;
            }

            display.m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
            orientYawOnly(display, direction);
            setHorizontalSpin(display, ticks, 1.08F, THROWN_SPIN);

            traveled += step;
            ticks++;
            return true;
        }

        private Entity findHit(Level level, Player player, Vec3 from, Vec3 to) {
            // This coarse box around the step segment limits which entities are tested;
            // intersectsPath then does the exact check with 0.75 padding.
            AABB path = new AABB(
                Math.min(from.f_82479_, to.f_82479_) - THROW_HIT_PADDING,
                Math.min(from.f_82480_, to.f_82480_) - THROW_HIT_PADDING,
                Math.min(from.f_82481_, to.f_82481_) - THROW_HIT_PADDING,
                Math.max(from.f_82479_, to.f_82479_) + THROW_HIT_PADDING,
                Math.max(from.f_82480_, to.f_82480_) + THROW_HIT_PADDING,
                Math.max(from.f_82481_, to.f_82481_) + THROW_HIT_PADDING
            );

            List<Entity> candidates = level.m_6249_(display, path, entity -> isValidTarget(entity, player) && intersectsPath(entity, from, to, 0.75D));
            if (candidates.isEmpty()) {
                return null;
            }

            // Picks the candidate whose position is nearest the start of the step; on equal
            // distances, the first in the list wins.
            Entity closest = null;
            double bestDistance = Double.MAX_VALUE;
            for (Entity entity : candidates) {
                double distance = entity.m_20182_().m_82554_(from);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    closest = entity;
                }
            }
            return closest;
        }

        private boolean tickReturn(Player player) {
            if (restored) {
                return false;
            }

            Vec3 pos = display.m_20182_();
            // Homes on returnTarget, which is recomputed every tick, so the display follows the
            // player's movement and turning.
            Vec3 target = returnTarget(player, hand);
            Vec3 delta = new Vec3(target.f_82479_ - pos.f_82479_, target.f_82480_ - pos.f_82480_, target.f_82481_ - pos.f_82481_);
            double distance = Math.sqrt(delta.f_82479_ * delta.f_82479_ + delta.f_82480_ * delta.f_82480_ + delta.f_82481_ * delta.f_82481_);

            // Uses the same 0.95-block restore distance and 45-tick cap as the tornado return.
            if (distance <= RETURN_RESTORE_DISTANCE || returnTicks >= RETURN_MAX_TICKS) {
                restoreToHand(player, hand, returnStack);
                restored = true;
                if (display != null && display.m_6084_()) {
                    display.m_146870_();
                }
                return false;
            }

            // The step vector is also used for orientation, so the display faces the way it is
            // flying.
            Vec3 step = delta.m_82541_().m_82490_(Math.min(RETURN_SPEED, distance));
            Vec3 next = pos.m_82549_(step);
            display.m_6034_(next.f_82479_, next.f_82480_, next.f_82481_);
            orientYawOnly(display, step);
            setHorizontalSpin(display, ticks + returnTicks, 1.08F, THROWN_SPIN);
            returnTicks++;
            return true;
        }

        /**
         * Restores the item only once, whatever the current phase, then removes the display unless
         * a tornado now owns it.
         */
        private void forceReturn(Player player) {
            if (!restored && player != null) {
                restoreToHand(player, hand, returnStack);
                restored = true;
            }
            discard();
        }

        private void discard() {
            if (!transferredToTornado && display != null && display.m_6084_()) {
                display.m_146870_();
            }
        }
    }
}
