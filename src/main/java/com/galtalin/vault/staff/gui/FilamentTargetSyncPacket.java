/*
 * Carries one entity id from the server to clients. On arrival it refreshes that id in
 * ClientFilamentTargets, which makes ClientFilamentRenderEvents draw the ring for about 250 ms.
 */
package com.galtalin.vault.staff.gui;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public final class FilamentTargetSyncPacket {
    private final int entityId;

    public FilamentTargetSyncPacket(int entityId) {
        this.entityId = entityId;
    }

    public static void encode(FilamentTargetSyncPacket message, FriendlyByteBuf buffer) {
        // decode must read the id back with the matching call, or the stream falls out of step.
        buffer.m_130130_(message.entityId);
    }

    public static FilamentTargetSyncPacket decode(FriendlyByteBuf buffer) {
        return new FilamentTargetSyncPacket(buffer.m_130242_());
    }

    public static void handle(FilamentTargetSyncPacket message, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        // The lookup is deferred to the context's work queue. The packet is marked handled right
        // away either way.
        ctx.enqueueWork(() -> applyOnClient(message.entityId));
        ctx.setPacketHandled(true);
    }

    // Looked up reflectively so this class does not link against client-only code.
    private static void applyOnClient(int entityId) {
        // Any reflective failure is swallowed, so the packet then has no effect and no error is
        // reported.
        try {
            Class.forName("com.galtalin.vault.staff.gui.ClientFilamentTargets")
                .getMethod("accept", int.class)
                .invoke(null, entityId);
        } catch (ReflectiveOperationException ignored) {
        }
    }
}
