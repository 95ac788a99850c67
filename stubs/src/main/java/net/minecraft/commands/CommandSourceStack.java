// Stand-in for the host class net.minecraft.commands.CommandSourceStack: a plain replacement, not the original.
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Who runs a command and from where: entity (may be null for the server console), position,
 * level, permission level, names and server. Feedback goes to the output (a player's chat).
 */
public class CommandSourceStack {
    private final Consumer<Component> output;
    private final Entity entity;
    private final Vec3 position;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final Component displayName;
    private final MinecraftServer server;
    private final boolean silent;

    public CommandSourceStack(Consumer<Component> output, Vec3 position, ServerLevel level, int permissionLevel,
                              String textName, Component displayName, MinecraftServer server, Entity entity) {
        this(output, position, level, permissionLevel, textName, displayName, server, entity, false);
    }

    private CommandSourceStack(Consumer<Component> output, Vec3 position, ServerLevel level, int permissionLevel,
                               String textName, Component displayName, MinecraftServer server, Entity entity,
                               boolean silent) {
        this.output = output;
        this.position = position;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.displayName = displayName;
        this.server = server;
        this.entity = entity;
        this.silent = silent;
    }

    public Entity getEntity() {
        return entity;
    }

    // withPermission
    public CommandSourceStack m_81324_(int level) {
        // Always builds a new source, whereas Minecraft returns this same source when the
        // requested level equals the current one.
        return new CommandSourceStack(output, position, this.level, level, textName, displayName, server, entity, silent);
    }

    // withSuppressedOutput
    public CommandSourceStack m_81310_() {
        return new CommandSourceStack(output, position, level, permissionLevel, textName, displayName, server, entity, true);
    }

    // hasPermission
    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    // getTextName
    public String m_81368_() {
        return textName;
    }

    // getPosition
    public Vec3 m_81371_() {
        return position;
    }

    // getLevel
    public ServerLevel m_81372_() {
        return level;
    }

    // getServer
    public MinecraftServer m_81377_() {
        return server;
    }

    // getPlayerOrException
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        Object source = entity;
        if (source instanceof ServerPlayer player) return player;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    // sendSuccess: nothing when output is suppressed
    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) {
        // broadcastToOps is ignored in this stub, so nothing is relayed to operators, unlike
        // Minecraft, which also sends the message to online operators when it is true.
        if (silent) return;
        Component text = message.get();
        if (output != null) output.accept(text);
    }

    // sendFailure: shown in red
    public void m_81352_(Component message) {
        if (silent) return;
        Component text = Component.m_237119_().m_7220_(message).m_130940_(ChatFormatting.RED);
        if (output != null) output.accept(text);
    }
}
