// Stand-in for Mojang's brigadier com.mojang.brigadier.context.CommandContext (the command library is not served here).
package com.mojang.brigadier.context;

/** A command line being run: who runs it and what was typed. */
public class CommandContext<S> {
    private final S source;
    private final String input;

    public CommandContext(S source, String input) {
        this.source = source;
        this.input = input;
    }

    public S getSource() {
        return source;
    }

    public String getInput() {
        return input;
    }
}
