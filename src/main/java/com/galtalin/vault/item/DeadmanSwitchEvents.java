/*
 * While a player's active-until time in persistent data lies in the future, cancels any hurt that
 * would bring health below a configured minimum, unless the damage source's message id is excluded
 * in the config. Times are wall-clock milliseconds, read through getLongData, which stores 0 for
 * missing keys, so a player with no data is treated as inactive. This class only reads the
 * active-until and cooldown keys. The player tick sends one expiry message per active period and
 * records that period's end time in LAST_END_MSG_KEY so the message is not repeated.
 */
package com.galtalin.vault.item;

import com.galtalin.vault.config.ArctaniasVaultConfig;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "arctanias_vault", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DeadmanSwitchEvents {
    public static final String ACTIVE_UNTIL_KEY = "galtalinDeadmanActiveUntil";
    public static final String COOLDOWN_UNTIL_KEY = "galtalinDeadmanCooldownUntil";
    public static final String LAST_END_MSG_KEY = "galtalinDeadmanLastEndMsg";

    private DeadmanSwitchEvents() {
    }

    public static boolean isDeadmanActive(final Player player) {
        return System.currentTimeMillis() < getLongData(player, ACTIVE_UNTIL_KEY);
    }

    public static long getDeadmanCooldownRemaining(final Player player) {
        // Negative remainders, including the 0 default, are clamped to 0.
        final long remaining = getLongData(player, COOLDOWN_UNTIL_KEY) - System.currentTimeMillis();
        return Math.max(remaining, 0L);
    }

    @SubscribeEvent
    public static void onLivingHurt(final LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!ArctaniasVaultConfig.DEADMAN_SWITCH_ENABLED.get()) {
            return;
        }

        if (!isDeadmanActive(player)) {
            return;
        }

        if (isExcludedDeadmanSource(event.getSource())) {
            return;
        }

        final float health = player.m_21223_();
        final float damage = event.getAmount();
        if (damage <= 0.0F) {
            return;
        }

        final float minHealth = ArctaniasVaultConfig.DEADMAN_SWITCH_MIN_HEALTH.get().floatValue();
        // For example, with health 10, damage 8 and minimum 4, the result of 2 is below the
        // minimum, so the hurt is cancelled and health is set to 4.
        if ((health - damage) >= minHealth) {
            return;
        }

        event.setCanceled(true);
        // If health is already at or below the minimum, for example 3 with minimum 4, it is left
        // where it is rather than raised.
        if (health > minHealth) {
            player.m_21153_(minHealth);
        } else {
            player.m_21153_(health);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(final TickEvent.PlayerTickEvent event) {
        if (!(event.player instanceof ServerPlayer player)) {
            return;
        }
        if (!ArctaniasVaultConfig.DEADMAN_SWITCH_ENABLED.get()) {
            return;
        }

        final long now = System.currentTimeMillis();
        final long activeUntil = getLongData(player, ACTIVE_UNTIL_KEY);
        final long lastEndMsg = getLongData(player, LAST_END_MSG_KEY);
        // The message fires only once for each active-until value, because the value is stored as
        // the last message marker right after.
        if (activeUntil > 0L && now >= activeUntil && lastEndMsg != activeUntil) {
            player.getPersistentData().m_128356_(LAST_END_MSG_KEY, activeUntil);
            player.m_213846_(Component.m_237113_("Deadman Switch expired. Cooldown has begun.").m_130940_(ChatFormatting.YELLOW));
        }
    }

    /**
     * A missing key is written as 0 before it is read, so calling this method also creates the
     * key.
     */
    private static long getLongData(final Player player, final String key) {
        if (!player.getPersistentData().m_128441_(key)) {
            player.getPersistentData().m_128356_(key, 0L);
        }
        return player.getPersistentData().m_128454_(key);
    }

    @SuppressWarnings("unchecked")
    private static boolean isExcludedDeadmanSource(final DamageSource source) {
        if (source == null) {
            return false;
        }

        final String msgId = source.m_19385_();
        // Each configured entry is compared by exact string equality with the source's message id,
        // and null entries are ignored.
        for (final String excluded : (List<String>) (List<?>) ArctaniasVaultConfig.DEADMAN_SWITCH_EXCLUDED_SOURCE_MSG_IDS.get()) {
            if (excluded != null && excluded.equals(msgId)) {
                return true;
            }
        }
        return false;
    }
}
