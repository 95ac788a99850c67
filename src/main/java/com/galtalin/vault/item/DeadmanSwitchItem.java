/*
 * Handles main-hand use of this item on the server: after checking that the feature is enabled,
 * not already active, not cooling down, and that p.m_21223_() is at or below the configured
 * minimum, it stamps active-until and cooldown-until times into the player's persistent data and
 * reports each outcome in colored chat. Whether a switch is active or how much cooldown remains is
 * asked of DeadmanSwitchEvents rather than computed here.
 */
package com.galtalin.vault.item;

import com.galtalin.vault.config.ArctaniasVaultConfig;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class DeadmanSwitchItem extends Item {
    public DeadmanSwitchItem(Properties props) {
        super(props);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Off-hand use returns before any check, so only the main hand can engage the switch.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResultHolder.m_19098_(stack);

        // Non-server players skip every check and fall through to the final return.
        if (player instanceof ServerPlayer p) {
            // A disabled feature refuses silently, with no chat message.
            if (!ArctaniasVaultConfig.DEADMAN_SWITCH_ENABLED.get()) return InteractionResultHolder.m_19100_(stack);
            if (DeadmanSwitchEvents.isDeadmanActive(p)) {
                deadmanMsg(p, "Deadman Switch is already active.", ChatFormatting.RED);
                return InteractionResultHolder.m_19100_(stack);
            }
            long cooldownRemaining = DeadmanSwitchEvents.getDeadmanCooldownRemaining(p);
            if (cooldownRemaining > 0L) {
                deadmanMsg(p, "Deadman Switch is on cooldown for " + formatSeconds(cooldownRemaining) + "s.", ChatFormatting.RED);
                return InteractionResultHolder.m_19100_(stack);
            }
            // Only a value strictly above the configured minimum is refused; a value equal to it
            // passes.
            if (p.m_21223_() > ArctaniasVaultConfig.DEADMAN_SWITCH_MIN_HEALTH.get()) {
                deadmanMsg(p, "Deadman Switch can only be used at 2 hearts or lower.", ChatFormatting.RED);
                return InteractionResultHolder.m_19100_(stack);
            }
            long now = System.currentTimeMillis();
            long active = now + ArctaniasVaultConfig.DEADMAN_SWITCH_ACTIVE_MS.get();
            // Cooldown is counted from the end of the active window: with 7000 ms active and 30000
            // ms cooldown, a use at time T is active until T+7000 and cooling down until T+37000.
            long cd = active + ArctaniasVaultConfig.DEADMAN_SWITCH_COOLDOWN_MS.get();
            p.getPersistentData().m_128356_("galtalinDeadmanActiveUntil", active);
            p.getPersistentData().m_128356_("galtalinDeadmanCooldownUntil", cd);
            // Reset to 0 on every engagement.
            p.getPersistentData().m_128356_("galtalinDeadmanLastEndMsg", 0L);
            deadmanMsg(p, "Deadman Switch engaged. Health floor locked at 2 hearts for 7 seconds.", ChatFormatting.GOLD);
            return InteractionResultHolder.m_19092_(stack, level.m_5776_());
        }

        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }

    /**
     * Locale.ROOT keeps a dot as the decimal separator; 1234 ms formats as "1.2".
     */
    private static String formatSeconds(long millis) {
        return String.format(Locale.ROOT, "%.1f", millis / 1000.0D);
    }

    private static void deadmanMsg(ServerPlayer player, String text, ChatFormatting color) {
        player.m_213846_(Component.m_237113_(text).m_130940_(color));
    }
}
