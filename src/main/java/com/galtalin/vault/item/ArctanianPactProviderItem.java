/*
 * Defines an item whose main-hand use by a ServerPlayer creates, leaves or disbands a pact through
 * PactEvents and reports the outcome in chat. Off-hand use returns m_19098_ and a non-server
 * player gets only a result, and both skip the pact logic. When ArctaniasVaultConfig.PACTS_ENABLED
 * is off, use fails. With m_6047_ true, the player leaves or disbands the current pact; otherwise
 * a new pact is created from the name set earlier with /pactname.
 */
package com.galtalin.vault.item;

import com.galtalin.vault.config.ArctaniasVaultConfig;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ArctanianPactProviderItem extends Item {
    public ArctanianPactProviderItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResultHolder.m_19098_(stack);
        }

        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResultHolder.m_19092_(stack, level.m_5776_());
        }

        if (!ArctaniasVaultConfig.PACTS_ENABLED.get()) {
            return InteractionResultHolder.m_19100_(stack);
        }

        if (serverPlayer.m_6047_()) {
            if (!PactEvents.isInPact(serverPlayer)) {
                tell(serverPlayer, "§cYou are not in a pact.");
                return InteractionResultHolder.m_19100_(stack);
            }

            // Compares the owner as a string with the player's uuidString. The owner disbands the
            // whole pact; any other member only removes itself and clears its proximity effects.
            // The name is read before either change.
            if (PactEvents.getPactOwner(serverPlayer).equals(PactEvents.uuidString(serverPlayer))) {
                String pactName = PactEvents.getPactName(serverPlayer);
                PactEvents.disbandPact(serverPlayer);
                tell(serverPlayer, "§dYou disbanded the pact §f" + pactName + "§d.");
            } else {
                String pactName = PactEvents.getPactName(serverPlayer);
                PactEvents.removePlayerFromPact(serverPlayer);
                PactEvents.clearPactProximityEffects(serverPlayer);
                tell(serverPlayer, "§dYou left the pact §f" + pactName + "§d.");
            }

            return InteractionResultHolder.m_19092_(stack, level.m_5776_());
        }

        if (PactEvents.isInPact(serverPlayer)) {
            tell(serverPlayer, "§eYou are already in the pact §f" + PactEvents.getPactName(serverPlayer) + "§e.");
            return InteractionResultHolder.m_19100_(stack);
        }

        // An empty pending name blocks creation.
        String pendingName = PactEvents.getPendingPactName(serverPlayer);

        if (pendingName.isEmpty()) {
            tell(serverPlayer, "§cSet your pact name first with §f/pactname");
            return InteractionResultHolder.m_19100_(stack);
        }

        // Clears the pending name and refreshes proximity effects before sending the confirmation
        // and spawning 40 pact particles.
        PactEvents.createPactForOwner(serverPlayer, pendingName);
        PactEvents.clearPendingPactName(serverPlayer);
        PactEvents.forceRefreshPactProximityEffects(serverPlayer);

        tell(serverPlayer, "§dPact created: §f" + pendingName);
        PactEvents.spawnPactParticles(serverPlayer, 40);

        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }

    private static void tell(ServerPlayer player, String message) {
        player.m_213846_(Component.m_237113_(message));
    }
}
