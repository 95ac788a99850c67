// Stand-in for the host class com.mojang.brigadier.tree.RootCommandNode: a plain replacement, not the original.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContextBuilder;

/** The root of a dispatcher's tree; its children are the command names. */
public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super(null);
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public void parse(StringReader reader, CommandContextBuilder<S> context) {
    }
}
