/*
 * Lets a player register Teleporter blocks on the remote stack and open the remote's screen.
 * Sneak-using the item on a Teleporter block entity calls TeleporterRemoteData.add and reports the
 * result. Any other use on a Teleporter, or using the item in the air, opens the screen through a
 * client hook looked up by name. Registration runs on both sides, but messages are sent only when
 * level.m_5776_() is false, and the screen opens only when it is true.
 */
package com.galtalin.vault.teleporter;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/** Registers placed Teleporters and opens the remote screen. */
public final class TeleporterRemoteItem extends Item {
    public TeleporterRemoteItem(Properties properties) {
        super(properties);
        // Registration is tied to item construction, and ensureRegistered makes repeat calls
        // harmless.
        TeleporterRemoteNetworking.ensureRegistered();
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Player player = context.m_43723_();
        Level level = context.m_43725_();
        if (player == null || level == null) {
            return InteractionResult.PASS;
        }

        BlockPos pos = context.m_8083_();
        // Uses on other blocks return PASS without touching the stack.
        if (!(level.m_7702_(pos) instanceof TeleporterBlockEntity)) {
            return InteractionResult.PASS;
        }

        ItemStack stack = player.m_21120_(context.m_43724_());
        if (player.m_6144_()) {
            // find runs before add so that an index returned for an existing entry can be told
            // apart from a new one.
            int before = TeleporterRemoteData.find(
                    stack, TeleporterRemoteData.dimension(level), pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
            int index = TeleporterRemoteData.add(stack, level, pos);
            if (!level.m_5776_()) {
                // An index of -1, meaning missing arguments, sends no message.
                if (index == -2) {
                    message(player, "Remote is full (60 Teleporters).");
                } else if (index >= 0 && before >= 0) {
                    message(player, TeleporterRemoteData.get(stack, index).name + " is already registered.");
                } else if (index >= 0) {
                    message(player, "Added " + TeleporterRemoteData.get(stack, index).name
                            + ". Double-click its name in the remote to rename it.");
                }
            }
            return InteractionResult.SUCCESS;
        }

        if (level.m_5776_()) {
            openClientScreen(stack, context.m_43724_());
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.m_5776_()) {
            openClientScreen(stack, hand);
        }
        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }

    private static void openClientScreen(ItemStack stack, InteractionHand hand) {
        // The hook is found by reflection, so this class names no client-only class directly; any
        // failure is swallowed and no screen opens.
        try {
            Class.forName("com.galtalin.vault.teleporter.client.TeleporterRemoteClientHooks")
                    .getMethod("open", ItemStack.class, InteractionHand.class)
                    .invoke(null, stack, hand);
        } catch (Throwable ignored) {
            // The client hook may be unavailable; opening the screen is then skipped.
        }
    }

    private static void message(Player player, String text) {
        player.m_5661_(Component.m_237113_(text), true);
    }
}
