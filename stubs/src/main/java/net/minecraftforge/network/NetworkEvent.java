// Stand-in for the host class net.minecraftforge.network.NetworkEvent: a plain replacement, not the original.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerPlayer;

/** Network events; here only the context handed to a message handler. */
public class NetworkEvent {
    /** Where a received message came from, and the handler's helpers. */
    public static class Context {
        private final ServerPlayer sender;
        private boolean packetHandled;

        public Context(ServerPlayer sender) {
            this.sender = sender;
        }

        /** The player who sent a client-to-server message; null on the client. */
        public ServerPlayer getSender() {
            return sender;
        }

        /**
         * Runs the work on the receiving side's main thread. One thread plays both sides here and
         * the handler already runs on it, so the work runs now.
         */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            try {
                work.run();
                return CompletableFuture.completedFuture(null);
            } catch (Throwable t) {
                CompletableFuture<Void> failed = new CompletableFuture<>();
                failed.completeExceptionally(t);
                System.err.println("[Network] enqueued work failed: " + t);
                return failed;
            }
        }

        public void setPacketHandled(boolean handled) {
            packetHandled = handled;
        }
    }
}
