/*
 * Forge event handlers for the server side of the staff. Each server player's end-of-tick advances
 * StaffRuntime's rift state. A living tick drives a filament effect kept in the entity's
 * persistent data as an end time, a next-damage time and an optional caster UUID. While a player
 * is rifting, the other handlers cancel player attacks, right-click block use, block breaking, one
 * damage type, and any hurt that neither comes from a staff holder nor falls inside a staff-damage
 * window granted by StaffRuntime.
 */
package com.galtalin.vault.staff;

import com.galtalin.vault.config.ArctaniasVaultConfig;
import com.galtalin.vault.registry.ModParticles;
import com.galtalin.vault.staff.gui.StaffAbilityNetworking;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "arctanias_vault", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class StaffEvents {
    /**
     * Game-time tick at which the filament effect stops; an entity without this tag reads 0 and is
     * skipped.
     */
    private static final String FILAMENT_END_TAG = "GaltalinFilamentEnd";
    private static final String FILAMENT_NEXT_DAMAGE_TAG = "GaltalinFilamentNextDamage";
    private static final String FILAMENT_CASTER_TAG = "GaltalinFilamentCaster";

    private StaffEvents() {
    }

    @SubscribeEvent
    public static void playerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase runs, so rift ticking happens once per tick after the player's own
        // update.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        if (event.player instanceof ServerPlayer player) {
            StaffRuntime.tickRift(player);
            long gameTime = player.m_9236_().m_46467_();
            // Runs on game ticks divisible by 200; because it is called from each server player's
            // tick, it can run once per player in that tick.
            if (gameTime % 200L == 0L) {
                StaffRuntime.cleanupExpired(gameTime);
            }
        }
    }

    @SubscribeEvent
    public static void livingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        Level level = entity.m_9236_();
        if (level.f_46443_) {
            return;
        }

        long gameTime = level.m_46467_();
        CompoundTag data = entity.getPersistentData();
        // A missing end tag reads as 0, so untouched entities return here at once; the effect
        // lasts while gameTime is strictly below the stored end.
        if (data.m_128454_(FILAMENT_END_TAG) <= gameTime) {
            return;
        }

        if (level instanceof ServerLevel serverLevel) {
            // The target is sent every active tick, while the damage call below is rate-limited.
            StaffAbilityNetworking.sendFilamentTarget(entity);
            damageFilamentTarget(serverLevel, entity, data, gameTime);
        }
    }

    private static void spawnFilamentString(ServerLevel level, LivingEntity target, long gameTime) {
        SimpleParticleType filament = ModParticles.FILAMENT.get();
        double x = target.m_20185_();
        double y = target.m_20186_() + target.m_20206_() * 0.88D;
        double z = target.m_20189_();
        double radius = Math.max(0.34D, target.m_20205_() * 0.64D);
        double phase = gameTime * 0.26D;
        int points = 34;

        for (int i = 0; i < points; i++) {
            double t = (double) i / points;
            double angle = phase + t * Math.PI * 2.0D;
            double wobble = 1.0D + Math.sin(phase * 0.7D + t * Math.PI * 6.0D) * 0.05D;
            double px = x + Math.cos(angle) * radius * wobble;
            double py = y + Math.sin(phase * 0.35D + t * Math.PI * 4.0D) * 0.035D;
            double pz = z + Math.sin(angle) * radius * wobble;
            level.m_8767_(filament, px, py, pz, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    private static void damageFilamentTarget(ServerLevel level, LivingEntity target, CompoundTag data, long gameTime) {
        // A missing next-damage tag reads as 0, so the first active tick damages at once. With
        // gameTime 1000 and an interval of 10, the next hit is stored as 1010, and ticks 1001 to
        // 1009 return here.
        if (gameTime < data.m_128454_(FILAMENT_NEXT_DAMAGE_TAG)) {
            return;
        }

        // The schedule is written before the damage call, so a hurt that gets cancelled still
        // waits a full interval.
        data.m_128356_(FILAMENT_NEXT_DAMAGE_TAG, gameTime + ArctaniasVaultConfig.FILAMENT_DAMAGE_INTERVAL_TICKS.get());
        // Opens a staff-damage window so hurtWhileRifting lets this damage through even when the
        // target is a rifting player.
        StaffRuntime.allowStaffDamage(target, gameTime + ArctaniasVaultConfig.STAFF_DAMAGE_GRACE_TICKS.get());

        Player attacker = null;
        // The caster is looked up among online players by UUID; if the tag is absent or the caster
        // is offline, the damage source comes from the target itself and no player is credited.
        if (data.m_128403_(FILAMENT_CASTER_TAG)) {
            UUID casterId = data.m_128342_(FILAMENT_CASTER_TAG);
            attacker = level.m_7654_().m_6846_().m_11259_(casterId);
        }

        target.m_6469_(attacker == null
                        ? target.m_269291_().m_269425_()
                        : attacker.m_269291_().m_269075_(attacker),
                ArctaniasVaultConfig.filamentDamage());
    }

    @SubscribeEvent
    public static void fallDamage(LivingFallEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().f_46443_) {
            return;
        }
        // The reduction is consumed here, so it applies to one fall; the multiplier is applied on
        // top of whatever earlier handlers set.
        if (StaffRuntime.consumeQuarterFallDamage(entity, entity.m_9236_().m_46467_())) {
            event.setDamageMultiplier(event.getDamageMultiplier() * ArctaniasVaultConfig.antiGravFallDamageMultiplier());
        }
    }

    @SubscribeEvent
    public static void attackDamageWhileRifting(LivingAttackEvent event) {
        if (event.getEntity() instanceof Player player && StaffRuntime.isRifting(player)) {
            // Only DamageTypes.f_268612_ attacks are cancelled at this stage; other damage is
            // filtered by hurtWhileRifting.
            if (event.getSource().m_276093_(DamageTypes.f_268612_)) {
                event.setCanceled(true);
            }
        }
    }

    @SubscribeEvent
    public static void hurtWhileRifting(LivingHurtEvent event) {
        if (event.getEntity() instanceof Player player && StaffRuntime.isRifting(player)) {
            long gameTime = event.getEntity().m_9236_().m_46467_();
            // Damage passes if its causing entity is a living attacker holding a staff, or if a
            // staff-damage window for this player is still open at this game time.
            boolean staffDamage = event.getSource().m_7639_() instanceof LivingEntity attacker && StaffUtil.isHoldingStaff(attacker);
            if (!staffDamage && !StaffRuntime.isStaffDamageAllowed(player, gameTime)) {
                event.setCanceled(true);
            }
        }
    }

    @SubscribeEvent
    public static void attackWhileRifting(AttackEntityEvent event) {
        Player player = event.getEntity();
        if (StaffRuntime.isRifting(player)) {
            event.setCanceled(true);
            // The true flag shows the message on the action bar rather than in chat.
            player.m_5661_(Component.m_237113_("You cannot attack inside the rift.")
                    .m_130940_(ChatFormatting.DARK_PURPLE), true);
        }
    }

    @SubscribeEvent
    public static void useBlockWhileRifting(PlayerInteractEvent.RightClickBlock event) {
        if (StaffRuntime.isRifting(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void breakBlockWhileRifting(BlockEvent.BreakEvent event) {
        Player player = event.getPlayer();
        // A break event can carry no player, hence the null check.
        if (player != null && StaffRuntime.isRifting(player)) {
            event.setCanceled(true);
        }
    }

    @Mod.EventBusSubscriber(modid = "arctanias_vault", bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class CreativeTabEvents {
        @SubscribeEvent
        public static void creativeTabs(BuildCreativeModeTabContentsEvent event) {
        }
    }
}
