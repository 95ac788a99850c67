// Stand-in for the host class net.minecraft.server.level.ServerPlayer: a plain replacement, not the original.
package net.minecraft.server.level;

import java.util.HashSet;
import java.util.Set;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.ChunkWatchEvent;

/**
 * The server's player: its connection, its server and level, menus, dimension changes, and the
 * host's login, logout, respawn and clone steps.
 */
public class ServerPlayer extends Player {
    private final MinecraftServer server;
    public ServerGamePacketListenerImpl f_8906_; // connection
    public final ServerPlayerGameMode gameMode;

    /** Host: how many chunks around its own a player sees (kept small here). */
    public static final int VIEW_DISTANCE = 1;
    private final Set<Long> watchedChunks = new HashSet<>();
    private ServerLevel watchedLevel;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
        this.f_8906_ = new ServerGamePacketListenerImpl(this);
        this.gameMode = new ServerPlayerGameMode(this);
    }

    /**
     * One tick of the player, then the chunks it now sees (it may have moved into another chunk);
     * then the open menu sends its changes, and closes once no longer valid.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        updateWatchedChunks();
        f_36096_.m_38946_();
        if (!f_36096_.m_6875_(this)) m_6915_();
    }

    /**
     * Host: the chunks within VIEW_DISTANCE of the player's own are sent to it; each one it did not
     * see before (on entering a level, or after moving into another chunk) posts ChunkWatchEvent.Watch.
     */
    public void updateWatchedChunks() {
        ServerLevel level = m_284548_();
        if (level != watchedLevel) {
            watchedChunks.clear();
            watchedLevel = level;
        }
        if (level == null) return;
        ChunkPos centre = new ChunkPos(m_20183_());
        Set<Long> seen = new HashSet<>();
        for (int dx = -VIEW_DISTANCE; dx <= VIEW_DISTANCE; dx++) {
            for (int dz = -VIEW_DISTANCE; dz <= VIEW_DISTANCE; dz++) {
                int x = centre.f_45578_ + dx;
                int z = centre.f_45579_ + dz;
                long key = ChunkPos.m_45589_(x, z);
                seen.add(key);
                if (!watchedChunks.contains(key)) {
                    MinecraftForge.EVENT_BUS.post(new ChunkWatchEvent.Watch(this, level.m_7726_().m_7131_(x, z), level));
                }
            }
        }
        watchedChunks.clear();
        watchedChunks.addAll(seen);
    }

    @Override
    public MinecraftServer m_20194_() { return server; } // getServer

    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); } // serverLevel

    /** Host: sets the operator level (0-4) that hasPermissions checks. */
    public void setPermissionLevel(int level) { this.permissionLevel = level; }

    // teleportTo(level, x, y, z, yRot, xRot): into another dimension too, which posts
    // PlayerChangedDimensionEvent
    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        ServerLevel from = m_284548_();
        boolean changed = level != from;
        if (changed && from != null) from.removeEntity(this);
        m_7678_(x, y, z, yRot, xRot);
        if (changed) {
            setLevel(level);
            level.addPlayer(this);
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this));
        }
    }

    /** Host: the player sends a command line from the chat ("/pactname Moon"); the player is its source. */
    public int chatCommand(String line) {
        CommandSourceStack source = new CommandSourceStack(this::m_213846_, m_20182_(), m_284548_(), permissionLevel,
                m_6302_(), Component.m_237113_(m_6302_()), server, this);
        return server.getCommands().performPrefixedCommand(source, line);
    }

    /** Host: a menu was opened for this player (the screen opening does it). */
    public void openMenu(AbstractContainerMenu menu) {
        if (f_36096_ != f_36095_) m_6915_();
        f_36096_ = menu;
        MinecraftForge.EVENT_BUS.post(new PlayerContainerEvent.Open(this, menu));
    }

    // closeContainer: the open menu closes and the inventory's is current again (the client's too)
    public void m_6915_() {
        AbstractContainerMenu open = f_36096_;
        if (open != f_36095_) {
            MinecraftForge.EVENT_BUS.post(new PlayerContainerEvent.Close(this, open));
            open.m_6877_(this);
            if (net.minecraftforge.network.NetworkHooks.clientOf(this) != null) {
                net.minecraft.client.gui.screens.MenuScreens.close(open.f_38840_);
            }
        }
        f_36096_ = f_36095_;
    }

    /**
     * Host: respawn after death (or the return from the End): a new player object with the same
     * profile and connection is made and Clone is posted with the old one (whose data a listener
     * may copy). The player list (PlayerList.respawn) then swaps them and posts PlayerRespawnEvent.
     */
    public ServerPlayer respawn(ServerLevel level, boolean wasDeath) {
        ServerPlayer fresh = new ServerPlayer(server, level, m_36316_());
        fresh.permissionLevel = permissionLevel;
        fresh.f_8906_ = f_8906_;
        f_8906_.player = fresh;
        if (!wasDeath) {
            fresh.m_150109_().f_35977_ = m_150109_().f_35977_;
            for (int i = 0; i < m_150109_().m_6643_(); i++) fresh.m_150109_().m_6836_(i, m_150109_().m_8020_(i));
            fresh.f_36078_ = f_36078_;
        }
        m_146870_();
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh, this, wasDeath));
        return fresh;
    }
}
