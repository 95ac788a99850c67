package com.galtalin.testkit;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.Tiers;
import net.minecraftforge.fml.loading.StandInLauncher;

/**
 * The shared test kit: the mod loaded once per JVM through the stand-in's loader, and the
 * integrated server it starts (RegisterCommandsEvent posted at its start).
 */
public final class Host {
    private static final AtomicInteger PLAYERS = new AtomicInteger();

    private Host() {
    }

    /** The running integrated server; the first call loads the mod and starts it. */
    public static MinecraftServer server() {
        return StandInLauncher.startServer();
    }

    /** The server's overworld. */
    public static ServerLevel overworld() {
        return server().m_129783_();
    }

    /** A new player (own name and UUID) placed at x, y, z of the overworld and logged in through the player list. */
    public static ServerPlayer player(double x, double y, double z) {
        MinecraftServer server = server();
        ServerLevel level = server.m_129783_();
        String name = "TestPlayer" + PLAYERS.incrementAndGet();
        ServerPlayer player = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), name));
        player.m_6034_(x, y, z);
        server.m_6846_().placeNewPlayer(player, level);
        return player;
    }

    /**
     * The client joined to a fresh client level as the counterpart of a new server player (so its packets
     * reach the server): its local player at x, y, z. The caller leaves with Minecraft.m_91087_().leave().
     */
    public static net.minecraft.client.player.LocalPlayer client(double x, double y, double z) {
        ServerPlayer server = player(x, y, z);
        net.minecraft.client.multiplayer.ClientLevel level = new net.minecraft.client.multiplayer.ClientLevel(net.minecraft.world.level.Level.OVERWORLD);
        net.minecraft.client.player.LocalPlayer local = new net.minecraft.client.player.LocalPlayer(level, new GameProfile(server.m_20148_(), server.m_6302_()));
        local.m_6034_(x, y, z);
        net.minecraft.client.Minecraft.m_91087_().join(level, local);
        return local;
    }

    /** Runs n server ticks. */
    public static void tick(int n) {
        MinecraftServer server = server();
        for (int i = 0; i < n; i++) {
            server.tick();
        }
    }

    /** A netherite pickaxe of the tests' own (the stand-in has no vanilla tools). */
    public static final Item PICKAXE = new PickaxeItem(Tiers.NETHERITE, 1, -2.8F, new Item.Properties());

    /** A mob type of the tests' own: a living entity with no AI. */
    public static final EntityType<Mob> DUMMY = new EntityType<>("testkit:dummy", 0.6F, 1.8F, (type, level) -> new Mob(type, level) { });

    /** A dummy mob with the given max (and current) health, added to the overworld at x, y, z. */
    public static Mob mob(double x, double y, double z, double maxHealth) {
        Mob mob = DUMMY.m_20615_(overworld());
        mob.m_21051_(Attributes.MAX_HEALTH).setBaseValue(maxHealth);
        mob.m_21153_((float) maxHealth);
        mob.m_6034_(x, y, z);
        overworld().m_7967_(mob);
        return mob;
    }
}
