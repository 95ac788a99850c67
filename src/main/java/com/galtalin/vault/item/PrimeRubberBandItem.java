/*
 * Item whose use, on the server and only while RUBBER_BAND_ENABLED is set, asks RubberBandEvents
 * to teleport the player back to the stored death point, and tells the player when that fails.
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

public class PrimeRubberBandItem extends Item {
    public PrimeRubberBandItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // A player that is not a ServerPlayer gets the m_19092_ result with nothing else done; the
        // teleport runs only on the server player.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResultHolder.m_19092_(stack, level.m_5776_());
        }

        if (!ArctaniasVaultConfig.RUBBER_BAND_ENABLED.get()) {
            return InteractionResultHolder.m_19100_(stack);
        }

        // useStoredBackPoint returns false for a missing key, bad JSON, an empty dimension or an
        // unknown level, and all of these show this same message.
        if (!RubberBandEvents.useStoredBackPoint(serverPlayer)) {
            serverPlayer.m_213846_(Component.m_237113_("§cNo stored death point yet."));
            return InteractionResultHolder.m_19100_(stack);
        }

        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }

}
