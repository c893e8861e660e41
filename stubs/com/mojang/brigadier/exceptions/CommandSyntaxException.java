// Stand-in for Mojang's brigadier com.mojang.brigadier.exceptions.CommandSyntaxException (the command library is not served here).
package com.mojang.brigadier.exceptions;

/** A command line that names no runnable command (or one its source may not use). */
public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
