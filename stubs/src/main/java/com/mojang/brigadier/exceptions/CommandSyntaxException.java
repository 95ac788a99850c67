// Stand-in for the host class com.mojang.brigadier.exceptions.CommandSyntaxException: a plain replacement, not the original.
package com.mojang.brigadier.exceptions;

/** A command line that cannot be parsed, or a command that cannot run for this source. */
public class CommandSyntaxException extends Exception {
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message, null, false, false);
        this.input = input;
        this.cursor = cursor;
    }

    /** The message, with "at position N: ..." context when the input is known. */
    @Override
    public String getMessage() {
        if (input == null || cursor < 0) return super.getMessage();
        int at = Math.min(input.length(), cursor);
        return super.getMessage() + " at position " + at + ": " + (at > 10 ? "..." : "")
                + input.substring(Math.max(0, at - 10), at) + "<--[HERE]";
    }

    public int getCursor() {
        return cursor;
    }
}
