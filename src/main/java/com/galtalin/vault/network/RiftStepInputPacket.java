/*
 * Carries movement intent (forward, strafe, vertical and yaw) from the client and passes it on the
 * server thread to RiftStepServerMovement.applyIntent for the sender.
 */
package com.galtalin.vault.network;

import com.galtalin.vault.staff.RiftStepServerMovement;
import com.galtalin.vault.staff.StaffRuntime;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record RiftStepInputPacket(int forward, int strafe, double vertical, float yaw) {
    /**
     * The wire order is int, int, double, float, and decode must read the same sequence.
     */
    public static void encode(RiftStepInputPacket p, FriendlyByteBuf buf) {
        buf.writeInt(p.forward);
        buf.writeInt(p.strafe);
        buf.writeDouble(p.vertical);
        buf.writeFloat(p.yaw);
    }

    public static RiftStepInputPacket decode(FriendlyByteBuf buf) {
        return new RiftStepInputPacket(buf.readInt(), buf.readInt(), buf.readDouble(), buf.readFloat());
    }

    public static void handle(RiftStepInputPacket p, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> {
            ServerPlayer sp = c.getSender();
            if (sp == null) {
                return;
            }
            // Input is dropped unless StaffRuntime.isRifting reports the sender as rifting, so
            // packets sent outside a rift do nothing.
            if (!StaffRuntime.isRifting(sp)) {
                return;
            }
            RiftStepServerMovement.applyIntent(sp, p.forward, p.strafe, p.vertical, p.yaw);
        });
        c.setPacketHandled(true);
    }
}
