// Stand-in for the host class net.minecraft.server.players.PlayerList: a plain replacement, not the original.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

/** The players on the server. Login puts a player in a level and posts PlayerLoggedInEvent; logout the reverse. */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    // getPlayers
    public List<ServerPlayer> m_11314_() {
        return Collections.unmodifiableList(players);
    }

    // getPlayer(uuid)
    public ServerPlayer m_11259_(UUID uuid) {
        for (ServerPlayer player : players) {
            if (player.m_20148_().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    /** Login: the player joins the list and its level, then PlayerLoggedInEvent is posted. */
    public void placeNewPlayer(ServerPlayer player, ServerLevel level) {
        players.add(player);
        player.setLevel(level);
        level.addPlayer(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** Logout: PlayerLoggedOutEvent is posted, then the player is removed (no longer alive) and leaves its level and the list. */
    public void remove(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.m_146870_();
        if (player.m_9236_() != null) {
            player.m_9236_().removeEntity(player);
        }
        players.remove(player);
    }

    /**
     * Respawn: the new player made by
     * ServerPlayer.respawn (which posts Clone) takes the old one's place in the list and in its
     * level, then PlayerRespawnEvent is posted.
     */
    public ServerPlayer respawn(ServerPlayer player, boolean wasDeath) {
        ServerLevel level = player.m_284548_();
        ServerPlayer fresh = player.respawn(level, wasDeath);
        level.removeEntity(player);
        int index = players.indexOf(player);
        if (index >= 0) {
            players.set(index, fresh);
        } else {
            players.add(fresh);
        }
        level.addPlayer(fresh);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh));
        return fresh;
    }
}
