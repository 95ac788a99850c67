// Stand-in for the host class net.minecraftforge.network.PacketDistributor: a plain replacement, not the original.
package net.minecraftforge.network;

import java.util.function.BiPredicate;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** Chooses which connected players receive a server-to-client message. */
public class PacketDistributor<T> {
    /** The one player given. */
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>((target, player) -> target == player);
    /** Every player tracking the entity (here: every player in its level), and the entity itself if it is a player. */
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>(
            (target, player) -> target == (Object) player || target.m_9236_() == ((Entity) (Object) player).m_9236_());

    private final BiPredicate<T, ServerPlayer> reaches;

    private PacketDistributor(BiPredicate<T, ServerPlayer> reaches) {
        this.reaches = reaches;
    }

    public PacketTarget with(Supplier<T> input) {
        T target = input.get();
        return new PacketTarget(player -> reaches.test(target, player));
    }

    /** A resolved set of receivers. */
    public static class PacketTarget {
        private final java.util.function.Predicate<ServerPlayer> receivers;

        PacketTarget(java.util.function.Predicate<ServerPlayer> receivers) {
            this.receivers = receivers;
        }

        /** True when the message goes to this player's client. */
        public boolean reaches(ServerPlayer player) {
            return player != null && receivers.test(player);
        }
    }
}
