// Stand-in for the host class com.mojang.brigadier.ParseResults: a plain replacement, not the original.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * The outcome of parsing a line: the context reached, the reader (whole line, cursor where parsing
 * stopped) and, when the line did not parse to a command, why.
 */
public class ParseResults<S> {
    private final CommandContextBuilder<S> context;
    private final StringReader reader;
    private final CommandSyntaxException error;

    public ParseResults(CommandContextBuilder<S> context, StringReader reader, CommandSyntaxException error) {
        this.context = context;
        this.reader = reader;
        this.error = error;
    }

    public CommandContextBuilder<S> getContext() {
        return context;
    }

    public StringReader getReader() {
        return reader;
    }

    /** Null when the line parsed to a runnable command. */
    public CommandSyntaxException getError() {
        return error;
    }
}
