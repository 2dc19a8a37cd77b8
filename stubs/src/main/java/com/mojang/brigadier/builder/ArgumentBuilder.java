// Stand-in of Brigadier's ArgumentBuilder for the stand-in game.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** Fluent builder of a command node; T is the concrete builder type returned by each step. */
public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    final List<CommandNode<S>> arguments = new ArrayList<>();
    Predicate<S> requirement = source -> true;
    Command<S> command;

    protected abstract T getThis();

    /** Adds a child; the child is built at once, as in Brigadier. */
    public T then(ArgumentBuilder<S, ?> argument) {
        arguments.add(argument.build());
        return getThis();
    }

    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    public abstract CommandNode<S> build();
}
