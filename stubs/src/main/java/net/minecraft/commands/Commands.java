// Stand-in for the host class net.minecraft.commands.Commands: a plain replacement, not the original.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.CommandEvent;

/**
 * The server's command manager: one dispatcher that the command-registration event fills, and
 * running a typed line against it. The stand-in registers no vanilla commands.
 */
public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    // literal
    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    // argument
    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /** Drops a leading slash, then performs the line (the mod finds this by name through reflection). */
    public int performPrefixedCommand(CommandSourceStack source, String command) {
        return performCommand(dispatcher.parse(command.startsWith("/") ? command.substring(1) : command, source), source);
    }

    /**
     * Runs a parsed line. Forge's CommandEvent is posted first; a listener that cancels it has
     * handled the line, which then does not run (result 1). A syntax error or a CommandSyntaxException from the command goes to the
     * source as a failure and gives 0; any other exception is reported the same way.
     */
    public int performCommand(ParseResults<CommandSourceStack> parse, CommandSourceStack source) {
        if (MinecraftForge.EVENT_BUS.post(new CommandEvent(parse))) {
            return 1;
        }
        try {
            return dispatcher.execute(parse);
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getMessage()));
            return 0;
        } catch (RuntimeException e) {
            source.m_81352_(Component.m_237113_("An unexpected error occurred trying to execute that command: " + e));
            return 0;
        }
    }
}
