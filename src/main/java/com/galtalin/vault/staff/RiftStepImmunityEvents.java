/*
 * Makes a player whom StaffRuntime reports as rifting untouchable. Attack, hurt and final-damage
 * events are cancelled at the highest priority, mobs are kept from choosing the player as a new
 * target, and each server tick clears the target of nearby mobs already aimed at the player.
 * isRiftingPlayer is the single test shared by all of these handlers.
 */
package com.galtalin.vault.staff;

import com.galtalin.vault.config.ArctaniasVaultConfig;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "arctanias_vault", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RiftStepImmunityEvents {
    private RiftStepImmunityEvents() {}

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void preventRiftStepAttackDamage(LivingAttackEvent event) {
        if (isRiftingPlayer(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void preventRiftStepHurtDamage(LivingHurtEvent event) {
        if (isRiftingPlayer(event.getEntity())) {
            event.setCanceled(true);
            // The amount is also zeroed so any listener that still gets the cancelled event sees
            // no damage.
            event.setAmount(0.0F);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void preventRiftStepFinalDamage(LivingDamageEvent event) {
        if (isRiftingPlayer(event.getEntity())) {
            event.setCanceled(true);
            event.setAmount(0.0F);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void preventMobsTargetingRiftStepPlayers(LivingChangeTargetEvent event) {
        LivingEntity target = event.getNewTarget();
        if (isRiftingPlayer(target)) {
            // The new target is nulled as well as the event cancelled, so the mob does not pick up
            // the player either way.
            event.setNewTarget(null);
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void clearExistingMobTargets(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Player player = event.player;
        // Runs only on the server side and only while the player is rifting.
        if (player.m_9236_().f_46443_ || !StaffRuntime.isRifting(player)) {
            return;
        }

        // The range is read from config on every tick, so changing it takes effect at once; the
        // inflated bounding box makes the search area a cube, not a sphere.
        double range = ArctaniasVaultConfig.RIFT_STEP_MOB_TARGET_CLEAR_RANGE_BLOCKS.get();
        player.m_9236_()
                .m_6443_(Mob.class, player.m_20191_().m_82400_(range), mob -> mob.m_5448_() == player)
                .forEach(mob -> {
                    mob.m_6710_(null);
                    mob.m_21573_().m_26573_();
                });
    }

    private static boolean isRiftingPlayer(LivingEntity entity) {
        // The instanceof pattern also handles a null entity, such as a target change with no new
        // target.
        return entity instanceof Player player && StaffRuntime.isRifting(player);
    }
}
