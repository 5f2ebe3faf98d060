/*
 * Takes a plain string where Brigadier's takes an exception type and a Message, so getType and
 * getRawMessage are absent.
 */
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.StringReader;

/** Stand-in for Brigadier's CommandSyntaxException: a readable message, with where in the line it arose. */
public class CommandSyntaxException extends Exception {
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) {
        super(message, null, false, false);
        this.input = null;
        this.cursor = -1;
    }

    public CommandSyntaxException(String message, StringReader reader) {
        super(message, null, false, false);
        this.input = reader.getString();
        this.cursor = reader.getCursor();
    }

    @Override
    public String getMessage() {
        if (input == null) return super.getMessage();
        int from = Math.max(0, cursor - 10);
        return super.getMessage() + " at position " + cursor + ": " + (from > 0 ? "..." : "")
                + input.substring(from, Math.min(cursor, input.length())) + "<--[HERE]";
    }
}
