/*
 * When a non-player mob dies, adds one cache item to its drops if its maximum health is at least
 * 60 and a player caused the death, either directly or as the attacking entity behind the damage.
 * The drop then happens with a 10% chance and is placed at the mob's position.
 */
package com.galtalin.vault.item;

import com.galtalin.vault.registry.BlindWeaponCacheRegistration;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "arctanias_vault", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BlindWeaponCacheDrops {

    private BlindWeaponCacheDrops() {
    }

    @SubscribeEvent
    public static void onLivingDrops(final LivingDropsEvent event) {
        final LivingEntity dead = event.getEntity();
        if (dead == null || dead instanceof Player) {
            return;
        }

        // The check uses the mob's maximum health, not its current health.
        if (dead.m_21233_() < 60.0F) {
            return;
        }

        final DamageSource source = event.getSource();
        final Entity attacker = source == null ? null : source.m_7639_();
        final Entity direct = source == null ? null : source.m_7640_();
        // A player in either role passes, so a death dealt by a player's projectile also counts.
        if (!(attacker instanceof Player) && !(direct instanceof Player)) {
            return;
        }

        // Math.random returns a value in [0, 1), so only values below 0.10 pass, a 10% chance.
        if (Math.random() >= 0.10d) {
            return;
        }

        final Item item = BlindWeaponCacheRegistration.getItem();
        // A null result means the cache item is not available, and no drop is added.
        if (item == null) {
            return;
        }

        final Level level = dead.m_9236_();
        final ItemEntity drop = new ItemEntity(level, dead.m_20185_(), dead.m_20186_(), dead.m_20189_(), new ItemStack(item, 1));
        event.getDrops().add(drop);
    }
}
