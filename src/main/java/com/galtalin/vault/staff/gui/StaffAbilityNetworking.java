/*
 * Defines the mod's staff_ability channel and its three message types: mode selection to the
 * server, and cooldowns and filament targets to clients. The send helpers pick the recipients for
 * each.
 */
package com.galtalin.vault.staff.gui;

import com.galtalin.vault.staff.StaffMode;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class StaffAbilityNetworking {
    private static final String MODID = "arctanias_vault";
    private static final String PROTOCOL = "1";
    /**
     * Client and server must report the same PROTOCOL string, or each side rejects the other.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.ChannelBuilder
        .named(new ResourceLocation(MODID, "staff_ability"))
        .networkProtocolVersion(() -> PROTOCOL)
        .clientAcceptedVersions(PROTOCOL::equals)
        .serverAcceptedVersions(PROTOCOL::equals)
        .simpleChannel();

    /**
     * Message ids come from registration order (0, 1, 2), so both sides must register the same
     * messages in the same order.
     */
    private static int id = 0;
    private static boolean registered;

    private StaffAbilityNetworking() {
    }

    public static void register() {
        // Without this guard, a second call would register the same classes again under ids 3 to
        // 5.
        if (registered) {
            return;
        }
        registered = true;

        CHANNEL.messageBuilder(StaffModeSelectPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
            .encoder(StaffModeSelectPacket::encode)
            .decoder(StaffModeSelectPacket::decode)
            .consumerMainThread(StaffModeSelectPacket::handle)
            .add();

        CHANNEL.messageBuilder(StaffCooldownSyncPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(StaffCooldownSyncPacket::encode)
            .decoder(StaffCooldownSyncPacket::decode)
            .consumerMainThread(StaffCooldownSyncPacket::handle)
            .add();

        CHANNEL.messageBuilder(FilamentTargetSyncPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(FilamentTargetSyncPacket::encode)
            .decoder(FilamentTargetSyncPacket::decode)
            .consumerMainThread(FilamentTargetSyncPacket::handle)
            .add();
    }

    public static void sendModeSelect(InteractionHand hand, StaffMode mode) {
        // Only the mode's ordinal goes over the wire, so both sides need the same StaffMode order.
        CHANNEL.sendToServer(new StaffModeSelectPacket(hand, mode.ordinal()));
    }

    public static void sendCooldowns(ServerPlayer player, int[] cooldowns) {
        // Sent to that one player only.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new StaffCooldownSyncPacket(cooldowns));
    }

    public static void sendFilamentTarget(LivingEntity entity) {
        // Reaches every client tracking the entity, plus the entity itself if it is a player.
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity), new FilamentTargetSyncPacket(entity.m_19879_()));
    }
}
