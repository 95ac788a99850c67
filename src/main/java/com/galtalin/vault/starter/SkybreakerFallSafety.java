/*
 * Server-side fall protection for the Skybreaker, held as three flags in the player's persistent
 * data. arm turns on protection and flight, and each end-of-tick check ends the flight once the
 * player is no longer using a Skybreaker. Protection lasts while the player is airborne and is
 * cleared on the first grounded tick after leaving the ground. Until then, fall events are
 * cancelled, and so are attack and hurt events whose damage type looks like a fall.
 */
package com.galtalin.vault.starter;

import java.util.Locale;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "arctanias_vault")
public final class SkybreakerFallSafety {
    private static final String PROTECTED = "SkybreakerFallProtected";
    private static final String LEFT_GROUND = "SkybreakerLeftGround";
    private static final String FLIGHT_ACTIVE = "SkybreakerFlightActive";

    private SkybreakerFallSafety() {}

    public static void arm(Player player) {
        CompoundTag data = player.getPersistentData();
        data.m_128379_(PROTECTED, true);
        // Cleared on arm so that a player armed while still standing keeps protection until they
        // have been in the air and landed again.
        data.m_128379_(LEFT_GROUND, false);
        data.m_128379_(FLIGHT_ACTIVE, true);
    }

    public static void disarmFlight(Player player) {
        player.getPersistentData().m_128379_(FLIGHT_ACTIVE, false);
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().m_5776_()) return;
        Player player = event.player;
        CompoundTag data = player.getPersistentData();
        if (data.m_128471_(FLIGHT_ACTIVE)) {
            ItemStack active = StarterRuntime.useItem(player);
            boolean still = StarterRuntime.isUsing(player) && active != null && StarterRuntime.item(active) == StarterWeaponRegistration.SKYBREAKER;
            // The flag is cleared before endFlight, so losing the use ends flight only once.
            if (!still) { data.m_128379_(FLIGHT_ACTIVE, false); StarterWeaponsEvents.endFlight(player, true); }
        }
        if (!data.m_128471_(PROTECTED)) return;
        // Example: armed on the ground, the player jumps; two airborne ticks set LEFT_GROUND and
        // reset fall each time, then the landing tick resets fall once more and drops both flags.
        if (!player.m_20096_()) { data.m_128379_(LEFT_GROUND, true); StarterWeaponFixes.resetFall(player); }
        else if (data.m_128471_(LEFT_GROUND)) { StarterWeaponFixes.resetFall(player); data.m_128379_(PROTECTED, false); data.m_128379_(LEFT_GROUND, false); }
    }

    @SubscribeEvent
    public static void fall(LivingFallEvent event) {
        if (!(event.getEntity() instanceof Player player) || !protectedPlayer(player)) return;
        event.setDistance(0.0F); event.setDamageMultiplier(0.0F); event.setCanceled(true); StarterWeaponFixes.resetFall(player);
    }

    @SubscribeEvent
    public static void attack(LivingAttackEvent event) {
        if (!(event.getEntity() instanceof Player player) || !protectedPlayer(player) || !isFallSource(event.getSource().m_19385_())) return;
        event.setCanceled(true); StarterWeaponFixes.resetFall(player);
    }

    @SubscribeEvent
    public static void hurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof Player player) || !protectedPlayer(player) || !isFallSource(event.getSource().m_19385_())) return;
        event.setAmount(0.0F); event.setCanceled(true); StarterWeaponFixes.resetFall(player);
    }

    private static boolean protectedPlayer(Player player) { return player.getPersistentData().m_128471_(PROTECTED); }
    private static boolean isFallSource(String damageType) {
        // Null reads as empty and matches nothing. A type containing fall counts, but one
        // containing falling does not; stalagmite and both wall-collision spellings also count.
        String text = damageType == null ? "" : damageType.toLowerCase(Locale.ROOT);
        return (text.contains("fall") && !text.contains("falling")) || text.contains("stalagmite") || text.contains("fly_into_wall")
                || text.contains("flyintowall");
    }
}
