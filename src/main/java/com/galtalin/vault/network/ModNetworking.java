/*
 * Builds the mod's single SimpleChannel and registers six packet types on it, each with an
 * encoder, a decoder and a main-thread consumer. Message ids come from a static counter in
 * registration order, so the sequence inside register is what ties each id to a packet class on
 * both sides.
 */
package com.galtalin.vault.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public final class ModNetworking {
    private static final String PROTOCOL = "1";

    /**
     * Named arctanias_vault:main; both sides accept only the protocol string "1", so a peer
     * reporting any other version is refused.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.ChannelBuilder
            .named(new ResourceLocation("arctanias_vault", "main"))
            .networkProtocolVersion(() -> PROTOCOL)
            .clientAcceptedVersions(PROTOCOL::equals)
            .serverAcceptedVersions(PROTOCOL::equals)
            .simpleChannel();

    /**
     * Next message id; it starts at 0 and holds 6 after one call to register.
     */
    private static int id;

    private ModNetworking() {
    }

    /**
     * Assigns ids 0 (RiftStatePacket) through 5 (AsymptoticVaultSearchPacket). Inserting or
     * reordering entries shifts the later ids, so client and server must run the same registration
     * sequence.
     */
    public static void register() {
        CHANNEL.messageBuilder(RiftStatePacket.class, id++)
                .encoder(RiftStatePacket::encode)
                .decoder(RiftStatePacket::decode)
                .consumerMainThread(RiftStatePacket::handle)
                .add();

        CHANNEL.messageBuilder(BlacklistTaggerTogglePacket.class, id++)
                .encoder(BlacklistTaggerTogglePacket::encode)
                .decoder(BlacklistTaggerTogglePacket::decode)
                .consumerMainThread(BlacklistTaggerTogglePacket::handle)
                .add();

        CHANNEL.messageBuilder(RiftStepInputPacket.class, id++)
                .encoder(RiftStepInputPacket::encode)
                .decoder(RiftStepInputPacket::decode)
                .consumerMainThread(RiftStepInputPacket::handle)
                .add();

        CHANNEL.messageBuilder(PrimeWorkbenchModePacket.class, id++)
                .encoder(PrimeWorkbenchModePacket::encode)
                .decoder(PrimeWorkbenchModePacket::decode)
                .consumerMainThread(PrimeWorkbenchModePacket::handle)
                .add();

        CHANNEL.messageBuilder(DropPickOpenPacket.class, id++)
                .encoder(DropPickOpenPacket::encode)
                .decoder(DropPickOpenPacket::decode)
                .consumerMainThread(DropPickOpenPacket::handle)
                .add();

        CHANNEL.messageBuilder(AsymptoticVaultSearchPacket.class, id++)
                .encoder(AsymptoticVaultSearchPacket::encode)
                .decoder(AsymptoticVaultSearchPacket::decode)
                .consumerMainThread(AsymptoticVaultSearchPacket::handle)
                .add();
    }
}
