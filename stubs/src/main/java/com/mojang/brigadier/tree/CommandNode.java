package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** Stand-in for Brigadier's CommandNode: a named node with children, a command and a requirement. */
public abstract class CommandNode<S> {
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private final String name;
    private final Predicate<S> requirement;
    private Command<S> command;

    protected CommandNode(String name, Command<S> command, Predicate<S> requirement) {
        this.name = name;
        this.command = command;
        this.requirement = requirement;
    }

    public String getName() {
        return name;
    }

    public Command<S> getCommand() {
        return command;
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    /** A child named like an existing one is merged into it: its command (if any) and its children. */
    public void addChild(CommandNode<S> node) {
        CommandNode<S> existing = children.get(node.name);
        if (existing == null) {
            children.put(node.name, node);
            return;
        }
        if (node.command != null) existing.command = node.command;
        node.children.values().forEach(existing::addChild);
    }

    /** The literal child named by the next word, or else every argument child. */
    public Collection<CommandNode<S>> getRelevantNodes(StringReader input) {
        String text = input.getString().substring(input.getCursor());
        int space = text.indexOf(' ');
        CommandNode<S> literal = children.get(space < 0 ? text : text.substring(0, space));
        if (literal instanceof LiteralCommandNode) return List.of(literal);
        return children.values().stream().filter(child -> child instanceof ArgumentCommandNode).toList();
    }

    public abstract void parse(StringReader reader, CommandContext<S> context) throws CommandSyntaxException;
}
