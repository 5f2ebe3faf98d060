package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;

import java.util.function.Predicate;

/** Stand-in for Brigadier's LiteralCommandNode: matches one fixed word. */
public class LiteralCommandNode<S> extends CommandNode<S> {
    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) {
        super(literal, command, requirement);
    }

    /** Only reached through getRelevantNodes, which has matched the word already. */
    @Override
    public void parse(StringReader reader, CommandContext<S> context) {
        reader.setCursor(reader.getCursor() + getName().length());
    }
}
