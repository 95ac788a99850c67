/*
 * Sets up one Forge network channel and a single packet, sent to the server, that carries a GUI
 * action code, a slot, a hand and a name. encode writes the packet as three ints, then an int
 * length and raw UTF-8 bytes, and decode reads them back in that same order. On receipt, handle
 * defers the work through enqueueWork, and the work passes the packet to
 * RiftLanternSlotSystem.apply. register must run before any packet is sent.
 */
package com.galtalin.vault.riftlantern;

import java.nio.charset.StandardCharsets;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public final class RiftLanternNetworking {
    /**
     * Client and server accept each other only when both report exactly this version string.
     */
    private static final String PROTOCOL = "1";

    public static final SimpleChannel CHANNEL = NetworkRegistry.ChannelBuilder
        .named(new ResourceLocation("arctanias_vault", "rift_lantern"))
        .networkProtocolVersion(() -> PROTOCOL)
        .clientAcceptedVersions(PROTOCOL::equals)
        .serverAcceptedVersions(PROTOCOL::equals)
        .simpleChannel();

    private static int id = 0;
    private static boolean registered = false;

    private RiftLanternNetworking() {}

    public static void register() {
        // The flag stops a second call from registering the packet again under the next id.
        if (registered) return;
        registered = true;

        CHANNEL.messageBuilder(RiftLanternGuiPacket.class, id++)
            .encoder(RiftLanternGuiPacket::encode)
            .decoder(RiftLanternGuiPacket::decode)
            .consumerMainThread(RiftLanternGuiPacket::handle)
            .add();
    }

    public static void sendToServer(RiftLanternGuiPacket packet) {
        CHANNEL.sendToServer(packet);
    }

    public static final class RiftLanternGuiPacket {
        /**
         * RiftLanternSlotSystem reads these four fields by name through reflection, so they must
         * stay public and keep these names.
         */
        public final int action;
        public final int slot;
        public final int hand;
        public final String name;

        public RiftLanternGuiPacket(int action, int slot, int hand, String name) {
            this.action = action;
            this.slot = slot;
            this.hand = hand;
            this.name = name == null ? "" : name;
        }

        public static void encode(RiftLanternGuiPacket packet, FriendlyByteBuf buf) {
            buf.writeInt(packet.action);
            buf.writeInt(packet.slot);
            buf.writeInt(packet.hand);

            // Navne må maks være 32 tegn (højst 128 bytes),
            // og sendes som length + rå bytes i stedet for FriendlyByteBuf.writeUtf/readUtf.
            String safeName = packet.name == null ? "" : packet.name;
            if (safeName.length() > 32) safeName = safeName.substring(0, 32);

            byte[] bytes = safeName.getBytes(StandardCharsets.UTF_8);
            if (bytes.length > 128) {
                byte[] clipped = new byte[128];
                System.arraycopy(bytes, 0, clipped, 0, 128);
                bytes = clipped;
            }

            // The length goes first so decode knows how many raw bytes follow; for the name Home
            // this writes 4 and then 4 bytes.
            buf.writeInt(bytes.length);
            buf.writeBytes(bytes);
        }

        public static RiftLanternGuiPacket decode(FriendlyByteBuf buf) {
            int action = buf.readInt();
            int slot = buf.readInt();
            int hand = buf.readInt();

            int length = buf.readInt();
            // A negative length is read as an empty name, and anything above 128 is cut to 128
            // bytes.
            if (length < 0) length = 0;
            if (length > 128) length = 128;

            byte[] bytes = new byte[length];
            if (length > 0) buf.readBytes(bytes);

            String name = new String(bytes, StandardCharsets.UTF_8);
            if (name.length() > 32) name = name.substring(0, 32);

            return new RiftLanternGuiPacket(action, slot, hand, name);
        }

        public static void handle(RiftLanternGuiPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
            NetworkEvent.Context context = contextSupplier.get();
            // apply is deferred through enqueueWork, and the packet is marked handled straight
            // away.
            context.enqueueWork(() -> apply(packet, context));
            context.setPacketHandled(true);
        }

        private static void apply(RiftLanternGuiPacket packet, NetworkEvent.Context context) {
            RiftLanternSlotSystem.apply(packet, context);
        }
    }
}
