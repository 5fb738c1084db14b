// Stand-in for Brigadier's CommandDispatcher: holds the literal command tree and runs commands typed as space-separated words.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

public class CommandDispatcher<S> {
    /** The unnamed root; registered commands are its children. */
    private final CommandNode<S> root = new CommandNode<>(null, source -> true) {
        @Override
        public String getName() {
            return "";
        }
    };

    /** Builds the command and adds it to the root; a command with the same name replaces the earlier one. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /**
     * Follows one literal per space-separated word (without a leading slash) and runs the last
     * node's command. An unknown word, a node the source may not use, or a last node without a
     * command throws.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        CommandNode<S> node = root;
        for (String word : input.split(" ", -1)) {
            node = node.getChild(word);
            if (node == null || !node.canUse(source)) {
                throw unknownCommand(input);
            }
        }
        if (node.getCommand() == null) {
            throw unknownCommand(input);
        }
        return node.getCommand().run(new CommandContext<>(source));
    }

    private static CommandSyntaxException unknownCommand(String input) {
        return new CommandSyntaxException("Unknown or incomplete command: " + input);
    }
}
