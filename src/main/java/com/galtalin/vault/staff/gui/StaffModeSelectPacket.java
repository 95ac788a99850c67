/*
 * Lets the client pick a staff mode for the stack in one hand. On the wire it is the hand ordinal
 * followed by the mode index. On the queued work, handle ignores the request if there is no
 * sender, the index is out of range or that hand holds no staff. Otherwise it stores the mode
 * ordinal under MODE_TAG on the stack and plays a sound at the player's position.
 */
package com.galtalin.vault.staff.gui;

import com.galtalin.vault.staff.StaffMode;
import com.galtalin.vault.staff.StaffUtil;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public final class StaffModeSelectPacket {
    /**
     * Must equal StaffAbilityUi.MODE_TAG, which is the key the HUD reads.
     */
    private static final String MODE_TAG = "ArctanianStaffMode";
    private final InteractionHand hand;
    private final int modeIndex;

    public StaffModeSelectPacket(InteractionHand hand, int modeIndex) {
        this.hand = hand;
        this.modeIndex = modeIndex;
    }

    public static void encode(StaffModeSelectPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130130_(packet.hand.ordinal());
        buffer.m_130130_(packet.modeIndex);
    }

    public static StaffModeSelectPacket decode(FriendlyByteBuf buffer) {
        InteractionHand[] hands = InteractionHand.values();
        int handOrdinal = buffer.m_130242_();
        // An unknown hand ordinal falls back to the main hand instead of failing the decode.
        InteractionHand hand = handOrdinal >= 0 && handOrdinal < hands.length ? hands[handOrdinal] : InteractionHand.MAIN_HAND;
        return new StaffModeSelectPacket(hand, buffer.m_130242_());
    }

    public static void handle(StaffModeSelectPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // modeIndex is not checked during decode, so the range check happens here before
            // byIndex.
            if (player == null || packet.modeIndex < 0 || packet.modeIndex >= StaffMode.values().length) return;
            ItemStack stack = player.m_21120_(packet.hand);
            if (!StaffUtil.isStaff(stack)) return;

            StaffMode mode = StaffMode.byIndex(packet.modeIndex);
            stack.m_41784_().m_128405_(MODE_TAG, mode.ordinal());
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_144243_, SoundSource.PLAYERS, 0.7F, 1.25F);
        });
        context.setPacketHandled(true);
    }
}
