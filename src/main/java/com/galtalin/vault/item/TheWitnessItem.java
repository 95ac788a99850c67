/*
 * An item that turns the player's Witness recording on or off through TheWitnessEvents when used
 * from the main hand on the server.
 */
package com.galtalin.vault.item;

import com.galtalin.vault.config.ArctaniasVaultConfig;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class TheWitnessItem extends Item {

    public TheWitnessItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(
            Level level,
            Player player,
            InteractionHand hand
    ) {
        ItemStack stack = player.m_21120_(hand);

        // An off-hand use returns at once, so only the main hand can toggle recording.
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResultHolder.m_19098_(stack);
        }

        // Client-side calls return here without touching recording state, which lives only in
        // server-side player data.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResultHolder.m_19092_(
                    stack,
                    level.m_5776_()
            );
        }

        // While the feature is switched off in config, using the item changes nothing.
        if (!ArctaniasVaultConfig.THE_WITNESS_ENABLED.get()) {
            return InteractionResultHolder.m_19100_(stack);
        }

        // Using the item toggles recording on and off.
        if (TheWitnessEvents.isWitnessActive(serverPlayer)) {
            TheWitnessEvents.endWitness(serverPlayer);
        } else {
            TheWitnessEvents.beginWitness(serverPlayer);
        }

        return InteractionResultHolder.m_19092_(
                stack,
                level.m_5776_()
        );
    }
}
