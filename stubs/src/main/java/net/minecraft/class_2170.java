// Stand-in for Minecraft's class_2170 (CommandManager): the Brigadier dispatcher and the permission checks.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class class_2170 {
    public static final class_12090 field_31839 = level -> level >= 2;
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    public CommandDispatcher<class_2168> method_9235() {
        return dispatcher;
    }

    public static LiteralArgumentBuilder<class_2168> method_9247(String literal) {
        return LiteralArgumentBuilder.literal(literal);
    }

    public static <T extends class_12097> class_12095<T> method_71774(class_12090 check) {
        return new class_12095<>(check);
    }

    /** Runs a command line (without its slash); a syntax error goes back to the source in red. */
    public void method_44252(class_2168 source, String command) {
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.method_9213(class_2561.method_43470(e.getMessage()));
        }
    }

    /** Where the commands are registered from. */
    public enum class_5364 {
        field_25419 // INTEGRATED
    }
}
