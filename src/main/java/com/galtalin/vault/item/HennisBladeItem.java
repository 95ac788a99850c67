/*
 * Implements a sword whose use starts a timed storm on the server and, while that storm lasts,
 * lets each later use strike the entity the player looks at. All storm state is stored as longs in
 * the player's persistent data under the five string keys. Through those keys the use handler, the
 * static per-tick handler and HennisBladeSlowFall share state without holding references to one
 * another. The tick handler keeps clearing fall distance, steers vertical motion through the early
 * phases and, from age 80, defers to the landing check in HennisBladeSlowFall, which can end the
 * storm before its stored end.
 */
package com.galtalin.vault.item;

import com.galtalin.vault.staff.StaffUtil;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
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
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Subscribed on the Forge bus so the static onPlayerTick runs for every player tick, storm or not.
 */
@Mod.EventBusSubscriber(modid = "arctanias_vault", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class HennisBladeItem extends SwordItem {
    /**
     * STORM_END's literal is repeated in HennisBladeSlowFall.clearStormEnd, so renaming this key
     * means changing both places.
     */
    private static final String STORM_START = "HennisBladeStormStart";
    private static final String STORM_END = "HennisBladeStormEnd";
    private static final String NEXT_BOLT = "HennisBladeNextBolt";
    private static final String COOLDOWN_UNTIL = "HennisBladeCooldownUntil";
    private static final String FALL_UNTIL = "HennisBladeFallProtectUntil";

    /**
     * Used only as the duration of the effect added in startStorm; the storm itself is stored as
     * 1000 ticks, and 400 is also the elapsed-tick threshold of the landing check.
     */
    private static final int STORM_DURATION_TICKS = 20 * 20;
    /**
     * Zero, so COOLDOWN_UNTIL is written equal to the stored storm end.
     */
    private static final int FINAL_COOLDOWN_TICKS = 0 * 20;
    /**
     * Minimum gap between two bolts during one storm.
     */
    private static final int BOLT_INTERVAL_TICKS = 12;
    /**
     * Fall protection reaches this many ticks past the stored storm end, for example now + 1000 +
     * 220 = now + 1220.
     */
    private static final int FALL_PROTECT_EXTRA_TICKS = 220;
    private static final double BOLT_RANGE = 36.0D;
    private static final float BOLT_DAMAGE = 8.0F;

    public HennisBladeItem(Item.Properties properties) {
        // Netherite tier with attack modifiers 5 and -2.4F passed to the sword constructor.
        super(Tiers.NETHERITE, 5, -2.4F, properties);
        MinecraftForge.EVENT_BUS.register(HennisBladeItem.class);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // On the client side the stack is returned without touching any state, since all storm
        // data is read and written on the server.
        if (level.m_5776_()) {
            return InteractionResultHolder.m_19096_(stack);
        }

        if (player instanceof ServerPlayer serverPlayer && level instanceof ServerLevel serverLevel) {
            long now = serverLevel.m_46467_();
            CompoundTag data = serverPlayer.getPersistentData();
            long stormEnd = data.m_128454_(STORM_END);

            // A positive stormEnd beyond now means a storm is running; clearStormEnd sets it to 0
            // to end one early.
            if (stormEnd > now) {
                long nextBolt = data.m_128454_(NEXT_BOLT);
                // Example: a bolt at tick 100 stores 112, so uses at ticks 101 to 111 are refused
                // and one at 112 fires.
                if (now < nextBolt) return InteractionResultHolder.m_19100_(stack);
                data.m_128356_(NEXT_BOLT, now + BOLT_INTERVAL_TICKS);
                fireBolt(serverLevel, serverPlayer);
                serverPlayer.m_6672_(hand);
                return InteractionResultHolder.m_19096_(stack);
            }

            // Outside a storm a new one starts only once the helper reports no cooldown; the
            // stored cooldown is then reset to 0 before startStorm writes a fresh value.
            if (HennisBladeCooldownHelper.isCoolingDown(data, now)) {
                return InteractionResultHolder.m_19100_(stack);
            }
            data.m_128356_(COOLDOWN_UNTIL, 0L);

            startStorm(serverLevel, serverPlayer);
            serverPlayer.m_6672_(hand);
            return InteractionResultHolder.m_19096_(stack);
        }
        return InteractionResultHolder.m_19100_(stack);
    }

    /**
     * Example with now = 5000: end 6000, first bolt allowed at 5008, cooldown until 6000, fall
     * protection until 6220.
     */
    private static void startStorm(ServerLevel level, ServerPlayer player) {
        long now = level.m_46467_();
        CompoundTag data = player.getPersistentData();
        data.m_128356_(STORM_START, now);
        data.m_128356_(STORM_END, now + 1000L);
        data.m_128356_(NEXT_BOLT, now + 8);
        data.m_128356_(COOLDOWN_UNTIL, now + 1000L + FINAL_COOLDOWN_TICKS);
        data.m_128356_(FALL_UNTIL, now + 1000L + FALL_PROTECT_EXTRA_TICKS);
        resetFallDistance(player);
        Vec3 motion = player.m_20184_();
        // Horizontal motion is kept while vertical motion is forced to 0.05, giving a small lift
        // at the start.
        player.m_20334_(motion.f_82479_, 0.05D, motion.f_82481_);
        markVelocityChanged(player);
        spawnStormCircle(level, player, 9, 3.6D, 0.15D);
        spawnAura(level, player, 0L);
        // This effect lasts 400 ticks, while the slow-falling effect below is given 1000 ticks to
        // match the stored storm length.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19620_, STORM_DURATION_TICKS, 0, false, false, false));
        HennisBladeSlowFall.apply(player, 1000);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase is handled, so each player is processed once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        ServerLevel level = player.m_284548_();
        long now = level.m_46467_();
        CompoundTag data = player.getPersistentData();

        // Checked before the storm test so protection keeps working for 220 ticks after the storm
        // ends.
        if (data.m_128454_(FALL_UNTIL) > now) {
            resetFallDistance(player);
        }

        long stormEnd = data.m_128454_(STORM_END);
        if (stormEnd <= now) return;

        // Clamped at 0 so a start value later than now cannot produce a negative age.
        long age = Math.max(0L, now - data.m_128454_(STORM_START));
        resetFallDistance(player);
        Vec3 motion = player.m_20184_();
        // Phases by age: below 50 the player rises at 0.05 while horizontal speed shrinks by 14%
        // each tick, from 50 to 79 the lift is 0.03 with 10% damping, and from 80 on the landing
        // check runs.
        if (age < 50L) {
            player.m_20334_(motion.f_82479_ * 0.86D, 0.05D, motion.f_82481_ * 0.86D);
            markVelocityChanged(player);
        } else if (age < 80L) {
            player.m_20334_(motion.f_82479_ * 0.90D, 0.03D, motion.f_82481_ * 0.90D);
            markVelocityChanged(player);
        } else {
            // A negative value passes the elapsed storm time for the landing check
            HennisBladeSlowFall.apply(player, -(int) age);
        }

        // True every 8 ticks of storm age: 0, 8, 16 and so on.
        if ((age & 7L) == 0L) {
            spawnAura(level, player, age);
        }

        // Every 28 ticks a smaller four-point circle at radius 4.4 is spawned.
        if (age % 28L == 0L) {
            spawnStormCircle(level, player, 4, 4.4D, 0.5D);
        }
    }

    /**
     * A hit draws the line to the target's center and applies damage and an effect; a miss draws
     * it BOLT_RANGE along the look vector, so the visual always appears.
     */
    private static void fireBolt(ServerLevel level, ServerPlayer player) {
        Vec3 start = eyePoint(player);
        LivingEntity target = StaffUtil.getLookTarget(player, BOLT_RANGE);
        if (target != null && target.m_6084_()) {
            Vec3 end = centerOf(target);
            spawnBoltLine(level, start, end, level.m_46467_());
            spawnVisualLightning(level, end);
            // Deals 8 damage from a source built from the player, then adds a 40-tick effect at
            // amplifier 1.
            target.m_6469_(player.m_269291_().m_269075_(player), BOLT_DAMAGE);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 1, false, true, true));
            return;
        }

        Vec3 end = start.m_82549_(lookVector(player).m_82490_(BOLT_RANGE));
        spawnBoltLine(level, start, end, level.m_46467_());
        spawnVisualLightning(level, end);
    }

    private static Vec3 eyePoint(Entity entity) {
        // Fixed offset of 1.55 above the entity position, used as the bolt's start point.
        return entity.m_20182_().m_82520_(0.0D, 1.55D, 0.0D);
    }

    private static Vec3 centerOf(Entity entity) {
        return entity.m_20182_().m_82520_(0.0D, 1.00D, 0.0D);
    }

    /**
     * Builds a unit vector from the two angles in degrees; for example 90 and 0 give (-1, 0, 0),
     * and 0 and 0 give (0, 0, 1).
     */
    private static Vec3 lookVector(Player player) {
        double yaw = Math.toRadians(player.m_146908_());
        double pitch = Math.toRadians(player.m_146909_());
        double cos = Math.cos(pitch);
        return new Vec3(-Math.sin(yaw) * cos, -Math.sin(pitch), Math.cos(yaw) * cos);
    }

    /**
     * Places 31 points from start to end inclusive, with t stepping by 1/30.
     */
    private static void spawnBoltLine(ServerLevel level, Vec3 start, Vec3 end, long seed) {
        int steps = 30;
        for (int i = 0; i <= steps; i++) {
            double t = i / (double) steps;
            // The offset depends on the tick passed as seed, so the jagged shape changes every
            // tick; x gets plus wiggle and z minus wiggle.
            double wiggle = Math.sin(seed * 0.37D + i * 1.41D) * 0.085D;
            Vec3 point = new Vec3(
                    start.f_82479_ + (end.f_82479_ - start.f_82479_) * t + wiggle,
                    start.f_82480_ + (end.f_82480_ - start.f_82480_) * t + Math.cos(seed * 0.21D + i) * 0.06D,
                    start.f_82481_ + (end.f_82481_ - start.f_82481_) * t - wiggle
            );
            spawn(level, ParticleTypes.f_123747_, point, 1, 0.012D, 0.012D, 0.012D, 0.0D);
            // Points 0, 4, ..., 28 also get a second particle type, eight in all.
            if (i % 4 == 0) spawn(level, ParticleTypes.f_123810_, point, 1, 0.018D, 0.018D, 0.018D, 0.0D);
        }
    }

    /**
     * Places 22 points on a spiral from 0.25 to about 2.83 above the player; the angle advances
     * 0.19 rad per age tick and the radius swings between 1.05 and 1.35.
     */
    private static void spawnAura(ServerLevel level, ServerPlayer player, long age) {
        Vec3 origin = player.m_20182_();
        int points = 22;
        for (int i = 0; i < points; i++) {
            double ratio = i / (double) points;
            double angle = ratio * Math.PI * 2.0D + age * 0.19D;
            double radius = 1.20D + Math.sin(age * 0.09D + i) * 0.15D;
            double y = 0.25D + ratio * 2.70D;
            Vec3 pos = new Vec3(origin.f_82479_ + Math.cos(angle) * radius, origin.f_82480_ + y, origin.f_82481_ + Math.sin(angle) * radius);
            spawn(level, ParticleTypes.f_123747_, pos, 1, 0.015D, 0.015D, 0.015D, 0.0D);
        }
    }

    private static void spawnStormCircle(ServerLevel level, ServerPlayer player, int count, double radius, double y) {
        Vec3 origin = player.m_20182_();
        long now = level.m_46467_();
        for (int i = 0; i < count; i++) {
            // Points are spread evenly, and the whole ring turns by 0.07 rad per level tick.
            double angle = (Math.PI * 2.0D * i / Math.max(1, count)) + now * 0.07D;
            Vec3 pos = new Vec3(origin.f_82479_ + Math.cos(angle) * radius, origin.f_82480_ + y, origin.f_82481_ + Math.sin(angle) * radius);
            spawnVisualLightning(level, pos);
        }
    }

    /**
     * The bolt entity is set to deal zero damage; if entity creation returns null, only the two
     * particle bursts are spawned.
     */
    private static void spawnVisualLightning(ServerLevel level, Vec3 pos) {
        LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
        if (bolt != null) {
            bolt.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
            bolt.m_20874_(true);
            bolt.setDamage(0.0F);
            level.m_7967_(bolt);
        }
        spawn(level, ParticleTypes.f_123747_, pos.m_82520_(0.0D, 0.35D, 0.0D), 8, 0.25D, 0.35D, 0.25D, 0.02D);
        spawn(level, ParticleTypes.f_123810_, pos.m_82520_(0.0D, 0.55D, 0.0D), 10, 0.22D, 0.28D, 0.22D, 0.02D);
    }

    private static void spawn(ServerLevel level, ParticleOptions particle, Vec3 pos, int count, double dx, double dy, double dz, double speed) {
        level.m_8767_(particle, pos.f_82479_, pos.f_82480_, pos.f_82481_, count, dx, dy, dz, speed);
    }

    // Sets the velocity sync flags by reflection, trying both dev and SRG field names
    private static void markVelocityChanged(Entity entity) {
        setBooleanField(entity, true, "hurtMarked", "hasImpulse", "f_19812_", "f_19813_");
    }

    /**
     * Walks from the runtime class up to Object and sets every listed field found, not just the
     * first, so both flags are set; lookup failures are silently skipped.
     */
    private static void setBooleanField(Object target, boolean value, String... names) {
        for (Class<?> current = target.getClass(); current != null; current = current.getSuperclass()) {
            for (String name : names) {
                try {
                    Field field = current.getDeclaredField(name);
                    field.setAccessible(true);
                    field.setBoolean(target, value);
                } catch (Throwable ignored) {
                }
            }
        }
    }

    // Clears the fall distance by reflection, trying both dev and SRG field names
    private static void resetFallDistance(Entity entity) {
        setFloatField(entity, 0.0F, "fallDistance", "f_19789_");
    }

    /**
     * Unlike setBooleanField, returns after the first field it sets, since only one fall-distance
     * field is expected.
     */
    private static void setFloatField(Object target, float value, String... names) {
        for (Class<?> current = target.getClass(); current != null; current = current.getSuperclass()) {
            for (String name : names) {
                try {
                    Field field = current.getDeclaredField(name);
                    field.setAccessible(true);
                    field.setFloat(target, value);
                    return;
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * Empty override that calls no superclass code, so no tooltip lines are added.
     */
    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
    }

}
