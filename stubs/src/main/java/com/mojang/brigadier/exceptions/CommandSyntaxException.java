// Stand-in of Brigadier's CommandSyntaxException for the stand-in game.
package com.mojang.brigadier.exceptions;

/** Thrown when a command cannot be parsed or run; the message says why. */
public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
