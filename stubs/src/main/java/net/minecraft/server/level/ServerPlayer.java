// Stand-in for the host class net.minecraft.server.level.ServerPlayer: a plain replacement, not the original.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

/**
 * The server's player: its connection, its server and level, menus, dimension changes, and the
 * host's login, logout, respawn and clone steps.
 */
public class ServerPlayer extends Player {
    private final MinecraftServer server;
    public ServerGamePacketListenerImpl f_8906_; // connection
    public final ServerPlayerGameMode gameMode;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
        this.f_8906_ = new ServerGamePacketListenerImpl(this);
        this.gameMode = new ServerPlayerGameMode(this);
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

    /** Host: a menu was opened for this player (the screen opening does it). */
    public void openMenu(AbstractContainerMenu menu) {
        if (f_36096_ != f_36095_) m_6915_();
        f_36096_ = menu;
        MinecraftForge.EVENT_BUS.post(new PlayerContainerEvent.Open(this, menu));
    }

    // closeContainer: the open menu closes and the inventory's is current again
    public void m_6915_() {
        AbstractContainerMenu open = f_36096_;
        if (open != f_36095_) {
            MinecraftForge.EVENT_BUS.post(new PlayerContainerEvent.Close(this, open));
            open.m_6877_(this);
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
