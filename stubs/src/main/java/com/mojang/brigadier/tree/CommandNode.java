// Stand-in for the host class com.mojang.brigadier.tree.CommandNode: a plain replacement, not the original.
package com.mojang.brigadier.tree;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A node of the command tree: a literal word or a typed argument, with children and maybe a command. */
public abstract class CommandNode<S> {
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private final Command<S> command;

    protected CommandNode(Command<S> command) {
        this.command = command;
    }

    public abstract String getName();

    /** Reads this node's part at the cursor into the context; throws when it does not match. */
    public abstract void parse(StringReader reader, CommandContextBuilder<S> context) throws CommandSyntaxException;

    public Command<S> getCommand() {
        return command;
    }

    public Collection<CommandNode<S>> getChildren() {
        return children.values();
    }

    /** Adds a child; a child of the same name is merged (its children are added, its command kept if the new one has none). */
    public void addChild(CommandNode<S> node) {
        CommandNode<S> existing = children.get(node.getName());
        if (existing != null) {
            for (CommandNode<S> child : node.getChildren()) existing.addChild(child);
            if (node.getCommand() != null) {
                CommandNode<S> replaced = node.withChildren(existing);
                children.put(node.getName(), replaced);
            }
        } else {
            children.put(node.getName(), node);
        }
    }

    /** This node with the children of another (used when merging a re-registered node that brings a command). */
    protected CommandNode<S> withChildren(CommandNode<S> other) {
        for (CommandNode<S> child : other.getChildren()) {
            if (!children.containsKey(child.getName())) children.put(child.getName(), child);
        }
        return this;
    }
}
