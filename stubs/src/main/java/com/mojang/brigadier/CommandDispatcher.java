// Stand-in for the host class com.mojang.brigadier.CommandDispatcher: a plain replacement, not the original.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

/** Holds the command tree; parses a line against it for a source and runs the command found. */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public ParseResults<S> parse(String command, S source) {
        return parse(new StringReader(command), source);
    }

    /**
     * Walks the tree from the root: at each node, tries the children (literals before arguments), each separated by one space, and keeps the first path that reads the whole
     * line. The reader's cursor ends where the best attempt stopped.
     */
    public ParseResults<S> parse(StringReader reader, S source) {
        Attempt<S> best = new Attempt<>(new CommandContextBuilder<>(source), reader.getCursor(),
                new CommandSyntaxException("Unknown or incomplete command", reader.getString(), reader.getCursor()));
        Attempt<S> found = parseNodes(root, new StringReader(reader), new CommandContextBuilder<>(source), best);
        Attempt<S> result = found != null ? found : best.deepest;
        StringReader out = new StringReader(reader.getString());
        out.setCursor(result.cursor);
        return new ParseResults<>(result.context, out, result.error);
    }

    private Attempt<S> parseNodes(CommandNode<S> node, StringReader reader, CommandContextBuilder<S> context, Attempt<S> best) {
        int start = reader.getCursor();
        // Literals are tried before arguments, and arguments still get a turn when a matching
        // literal fails further on; Brigadier instead tries only the literal whose name matches
        // the next word, if one does.
        for (int pass = 0; pass < 2; pass++) {
            // Node requirements are never checked here, whereas Brigadier skips any child the
            // source may not use.
            for (CommandNode<S> child : node.getChildren()) {
                if ((child instanceof LiteralCommandNode) != (pass == 0)) continue;
                StringReader attempt = new StringReader(reader);
                CommandContextBuilder<S> ctx = context.copy();
                try {
                    child.parse(attempt, ctx);
                    if (attempt.canRead() && attempt.peek() != ' ') {
                        throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data",
                                attempt.getString(), attempt.getCursor());
                    }
                } catch (CommandSyntaxException e) {
                    best.offer(ctx, Math.max(e.getCursor(), start), e);
                    continue;
                }
                ctx.withNode(child);
                if (!attempt.canRead()) {
                    // Returns the first complete path; Brigadier parses every relevant child and
                    // keeps the best-ranked result.
                    if (ctx.getCommand() != null) return new Attempt<>(ctx, attempt.getCursor(), null);
                    best.offer(ctx, attempt.getCursor(), new CommandSyntaxException("Unknown or incomplete command",
                            attempt.getString(), attempt.getCursor()));
                    continue;
                }
                attempt.skip();
                if (!attempt.canRead() || child.getChildren().isEmpty()) {
                    best.offer(ctx, attempt.getCursor(), new CommandSyntaxException(
                            child.getChildren().isEmpty() ? "Incorrect argument for command" : "Unknown or incomplete command",
                            attempt.getString(), attempt.getCursor()));
                    continue;
                }
                Attempt<S> deeper = parseNodes(child, attempt, ctx, best);
                if (deeper != null) return deeper;
            }
        }
        return null;
    }

    /** Runs a parsed line; throws the parse error when it did not parse to a command. */
    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        // Only the one deepest error is kept and thrown; Brigadier's parse results hold a separate
        // error for each node that failed.
        if (parse.getError() != null) throw parse.getError();
        Command<S> command = parse.getContext().getCommand();
        return command.run(parse.getContext().build());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    private static final class Attempt<S> {
        final CommandContextBuilder<S> context;
        final int cursor;
        final CommandSyntaxException error;
        Attempt<S> deepest = this;

        Attempt(CommandContextBuilder<S> context, int cursor, CommandSyntaxException error) {
            this.context = context;
            this.cursor = cursor;
            this.error = error;
        }

        void offer(CommandContextBuilder<S> context, int cursor, CommandSyntaxException error) {
            if (cursor > deepest.cursor) deepest = new Attempt<>(context, cursor, error);
        }
    }
}
