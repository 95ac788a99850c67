// Stand-in for the host class net.minecraftforge.network.simple.SimpleChannel: a plain replacement, not the original.
package net.minecraftforge.network.simple;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PacketDistributor;

/**
 * A channel of indexed messages. Sending encodes the message to bytes (its id first) and the
 * receiving side decodes those bytes again before the handler runs. One JVM plays the client and
 * the integrated server, so a message reaches the other side at once.
 */
public class SimpleChannel {
    private record MessageType<M>(int id, Class<M> type, NetworkDirection direction,
                                  BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                                  BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
    }

    private final ResourceLocation name;
    private final Map<Integer, MessageType<?>> byId = new LinkedHashMap<>();
    private final Map<Class<?>, MessageType<?>> byClass = new LinkedHashMap<>();

    public SimpleChannel(ResourceLocation name, String protocolVersion) {
        // The protocol version is dropped here, so this stub does no version check when a client
        // joins; Forge compares each channel's version with the other side's during the login
        // handshake.
        this.name = name;
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id) {
        return new MessageBuilder<>(this, type, id, null);
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, id, direction);
    }

    private synchronized void add(MessageType<?> type) {
        if (type.id() < 0 || type.id() > 255) {
            throw new IllegalArgumentException("Message id " + type.id() + " on " + name + " is out of 0..255");
        }
        if (byId.containsKey(type.id())) {
            throw new IllegalArgumentException("Message id " + type.id() + " is already used on " + name
                    + " by " + byId.get(type.id()).type().getName());
        }
        if (byClass.containsKey(type.type())) {
            throw new IllegalArgumentException("Message class " + type.type().getName() + " is already registered on " + name);
        }
        byId.put(type.id(), type);
        byClass.put(type.type(), type);
    }

    /** Sends from the client to the server; the handler gets the sending player. */
    public <M> void sendToServer(M message) {
        ServerPlayer sender = NetworkHooks.serverPlayerOfClient();
        if (sender == null) {
            throw new IllegalStateException("Not connected to a server: there is no client player with a server counterpart");
        }
        deliver(encode(message), NetworkDirection.PLAY_TO_SERVER, sender);
    }

    /** Sends from the server to the clients the target reaches (here: the one local client, if reached). */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        byte[] bytes = encode(message);
        ServerPlayer client = NetworkHooks.serverPlayerOfClient();
        if (target.reaches(client)) {
            deliver(bytes, NetworkDirection.PLAY_TO_CLIENT, null);
        }
    }

    private <M> byte[] encode(M message) {
        MessageType<?> type = byClass.get(message.getClass());
        if (type == null) {
            throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name);
        }
        FriendlyByteBuf buf = new FriendlyByteBuf();
        buf.writeByte(type.id());
        encodeWith(type, message, buf);
        return buf.toByteArray();
    }

    @SuppressWarnings("unchecked")
    private static <M> void encodeWith(MessageType<M> type, Object message, FriendlyByteBuf buf) {
        type.encoder().accept((M) message, buf);
    }

    private void deliver(byte[] bytes, NetworkDirection direction, ServerPlayer sender) {
        FriendlyByteBuf buf = new FriendlyByteBuf(bytes);
        int id = buf.readByte() & 0xFF;
        MessageType<?> type = byId.get(id);
        if (type == null) {
            System.err.println("[Network] " + name + ": unknown message id " + id + ", dropped");
            return;
        }
        if (type.direction() != null && type.direction() != direction) {
            System.err.println("[Network] " + name + ": " + type.type().getSimpleName() + " received going "
                    + direction + " but registered for " + type.direction() + ", dropped");
            return;
        }
        handle(type, buf, new NetworkEvent.Context(sender));
    }

    private static <M> void handle(MessageType<M> type, FriendlyByteBuf buf, NetworkEvent.Context context) {
        M decoded = type.decoder().apply(buf);
        // The handler runs at once on the thread that sent the message. Forge's consumerMainThread
        // instead queues it onto the receiving side's main thread and marks the packet handled.
        type.consumer().accept(decoded, () -> context);
    }

    /** Describes one message: how to write it, read it and handle it. */
    public static class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int id;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        private MessageBuilder(SimpleChannel channel, Class<M> type, int id, NetworkDirection direction) {
            this.channel = channel;
            this.type = type;
            this.id = id;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        /** The handler, run on the receiving side's main thread. */
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
            this.consumer = consumer;
            return this;
        }

        public void add() {
            // This stub requires all three parts, while Forge's message codec holds the encoder
            // and decoder as optional.
            if (encoder == null || decoder == null || consumer == null) {
                throw new IllegalStateException("Message " + type.getName() + " needs an encoder, a decoder and a consumer");
            }
            channel.add(new MessageType<>(id, type, direction, encoder, decoder, consumer));
        }
    }
}
