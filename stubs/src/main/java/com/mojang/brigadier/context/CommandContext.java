// Stand-in of Brigadier's CommandContext for the stand-in game.
package com.mojang.brigadier.context;

/** What a running command sees: its source and the typed input. */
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
