// Stand-in for Brigadier's CommandNode: a node of the command tree with its children, command and requirement.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

public abstract class CommandNode<S> {
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private final Command<S> command;
    private final Predicate<S> requirement;

    /** A null command marks a node that cannot end a command. */
    protected CommandNode(Command<S> command, Predicate<S> requirement) {
        this.command = command;
        this.requirement = requirement;
    }

    /** The word that selects this node among its siblings. */
    public abstract String getName();

    public Command<S> getCommand() {
        return command;
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    /** A child with the same name replaces the earlier one. */
    public void addChild(CommandNode<S> child) {
        children.put(child.getName(), child);
    }

    /** The child selected by the given word, or null. */
    public CommandNode<S> getChild(String name) {
        return children.get(name);
    }
}
