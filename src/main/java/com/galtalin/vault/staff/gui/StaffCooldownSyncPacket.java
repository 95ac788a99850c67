/*
 * Sends every mode's remaining cooldown ticks as a length prefix followed by one integer per
 * value. decode reads every value that was sent but keeps only as many as StaffMode has and leaves
 * missing entries at zero, so reading stays aligned even when the two sides count modes
 * differently. handle queues the array onto the work queue and passes it to
 * ClientStaffAbilityState.acceptCooldowns.
 */
package com.galtalin.vault.staff.gui;

import com.galtalin.vault.staff.StaffMode;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public final class StaffCooldownSyncPacket {
    /**
     * The size is fixed to the mode count; the constructor copies at most that many values and
     * leaves any missing ones at 0.
     */
    private final int[] remainingTicks = new int[StaffMode.values().length];

    public StaffCooldownSyncPacket(int[] remainingTicks) {
        System.arraycopy(remainingTicks, 0, this.remainingTicks, 0, Math.min(remainingTicks.length, this.remainingTicks.length));
    }

    public static void encode(StaffCooldownSyncPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130130_(packet.remainingTicks.length);
        for (int value : packet.remainingTicks) buffer.m_130130_(value);
    }

    public static StaffCooldownSyncPacket decode(FriendlyByteBuf buffer) {
        int length = buffer.m_130242_();
        int[] values = new int[StaffMode.values().length];
        // Values past the local mode count are still read so that the buffer is fully consumed.
        for (int i = 0; i < length; i++) {
            int value = buffer.m_130242_();
            if (i < values.length) values[i] = value;
        }
        return new StaffCooldownSyncPacket(values);
    }

    public static void handle(StaffCooldownSyncPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> applyOnClient(packet.remainingTicks));
        context.setPacketHandled(true);
    }

    private static void applyOnClient(int[] remainingTicks) {
        try {
            // The state class is looked up by name at run time, so this class has no direct
            // reference to it.
            Class<?> stateClass = Class.forName("com.galtalin.vault.staff.gui.ClientStaffAbilityState");
            stateClass.getMethod("acceptCooldowns", int[].class).invoke(null, (Object) remainingTicks);
        } catch (ReflectiveOperationException ignored) {
            // Client state unavailable; the cooldowns are dropped.
        }
    }
}
