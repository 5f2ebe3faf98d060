package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for Brigadier's CommandContext (it also serves as the context builder while parsing). */
public class CommandContext<S> {
    private final S source;
    private final Map<String, Object> arguments;
    private Command<S> command;
    private int nodes;

    public CommandContext(S source) {
        this(source, new LinkedHashMap<>(), null, 0);
    }

    private CommandContext(S source, Map<String, Object> arguments, Command<S> command, int nodes) {
        this.source = source;
        this.arguments = arguments;
        this.command = command;
        this.nodes = nodes;
    }

    public S getSource() {
        return source;
    }

    public <V> V getArgument(String name, Class<V> type) {
        Object value = arguments.get(name);
        if (value == null) throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        // A primitive class such as int.class never matches the boxed value here, so it throws;
        // the real context boxes the class before checking.
        if (!type.isInstance(value)) throw new IllegalArgumentException("Argument '" + name + "' is not a " + type.getSimpleName());
        return type.cast(value);
    }

    public Command<S> getCommand() {
        return command;
    }

    /** How many nodes the parse has passed through. */
    public int getNodeCount() {
        return nodes;
    }

    public void withArgument(String name, Object value) {
        arguments.put(name, value);
    }

    public void withNode(Command<S> command) {
        this.command = command;
        nodes++;
    }

    public CommandContext<S> copy() {
        return new CommandContext<>(source, new LinkedHashMap<>(arguments), command, nodes);
    }
}
