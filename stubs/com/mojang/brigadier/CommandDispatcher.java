// Stand-in for Mojang's brigadier com.mojang.brigadier.CommandDispatcher (the command library is not served here).
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * The command tree: registered root literals, and the parse and run of a command line. A line is
 * words split by single spaces; each word must match a child literal that the source may use.
 */
public class CommandDispatcher<S> {
    private final List<LiteralArgumentBuilder<S>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    /** Runs a command line (without its slash) for the source; answers the command's result. */
    public int execute(String input, S source) throws CommandSyntaxException {
        List<LiteralArgumentBuilder<S>> children = roots;
        LiteralArgumentBuilder<S> node = null;
        for (String word : input.split(" ", -1)) {
            node = children.stream().filter(child -> child.getLiteral().equals(word) && child.getRequirement().test(source))
                    .findFirst().orElseThrow(() -> new CommandSyntaxException("Unknown or incomplete command: " + input));
            children = node.getArguments();
        }
        if (node == null || node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source, input));
    }
}
