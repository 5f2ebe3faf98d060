package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Predicate;

/** Stand-in for Brigadier's LiteralCommandNode: matches one fixed word. */
public class LiteralCommandNode<S> extends CommandNode<S> {
    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) {
        super(literal, command, requirement);
    }

    @Override
    public void parse(StringReader reader, CommandContext<S> context) throws CommandSyntaxException {
        String line = reader.getString();
        int end = reader.getCursor() + getName().length();
        if (!line.startsWith(getName(), reader.getCursor()) || end < line.length() && line.charAt(end) != ' ') {
            throw new CommandSyntaxException("Expected literal " + getName(), reader);
        }
        reader.setCursor(end);
    }
}
