package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for Brigadier's CommandDispatcher: registers command trees, parses lines and runs them. */
public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, source -> true) {
        @Override
        public void parse(StringReader reader, CommandContext<S> context) {
        }
    };

    /** A literal already registered under the same name gains the new tree's children. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public ParseResults<S> parse(String command, S source) {
        return parseNodes(root, new StringReader(command), new CommandContext<>(source));
    }

    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader original, CommandContext<S> contextSoFar) {
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        List<ParseResults<S>> potentials = new ArrayList<>();
        for (CommandNode<S> child : node.getRelevantNodes(original)) {
            StringReader reader = new StringReader(original);
            if (!child.canUse(contextSoFar.getSource())) {
                // A literal that matched but is not permitted says so, rather than "unknown".
                if (child instanceof LiteralCommandNode) {
                    // The real dispatcher skips such a node silently and records no error for it.
                    errors.put(child, new CommandSyntaxException("You do not have permission to use this command", reader));
                }
                continue;
            }
            CommandContext<S> context = contextSoFar.copy();
            try {
                // A RuntimeException thrown while parsing escapes here, while the real dispatcher
                // turns it into a syntax error for this node.
                child.parse(reader, context);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", reader);
                }
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            context.withNode(child.getCommand());
            if (reader.canRead(2)) {
                reader.skip();
                potentials.add(parseNodes(child, reader, context));
            } else {
                potentials.add(new ParseResults<>(context, reader, Map.of()));
            }
        }
        return potentials.stream()
                .min(Comparator.<ParseResults<S>, Boolean>comparing(p -> p.getReader().canRead())
                        .thenComparing(p -> !p.getExceptions().isEmpty()))
                .orElseGet(() -> new ParseResults<>(contextSoFar, original, errors));
    }

    public int execute(String command, S source) throws CommandSyntaxException {
        return execute(parse(command, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        StringReader reader = parse.getReader();
        CommandContext<S> context = parse.getContext();
        if (reader.canRead()) {
            if (parse.getExceptions().size() == 1) throw parse.getExceptions().values().iterator().next();
            throw new CommandSyntaxException(context.getNodeCount() == 0 ? "Unknown command" : "Incorrect argument for command", reader);
        }
        if (context.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command", reader);
        return context.getCommand().run(context);
    }
}
