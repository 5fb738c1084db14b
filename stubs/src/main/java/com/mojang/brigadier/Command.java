// Stand-in for Brigadier's Command: the action run when a command node is executed.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

@FunctionalInterface
public interface Command<S> {
    /** Returns the command's result value. */
    int run(CommandContext<S> context) throws CommandSyntaxException;
}
