// Stand-in for Minecraft's class_2168 (ServerCommandSource): who runs a command, at what permission level.
package net.minecraft;

import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

public class class_2168 implements class_12097 {
    private final class_3222 player;
    private final MinecraftServer server;
    private final int level;

    public class_2168(class_3222 player, MinecraftServer server, int level) {
        this.player = player;
        this.server = server;
        this.level = level;
    }

    public MinecraftServer method_9211() {
        return server;
    }

    public class_1297 method_9228() {
        return player;
    }

    @Override
    public int permissionLevel() {
        return level;
    }

    /** The reply goes to the source; with broadcastToOps the other operators see it too, bracketed. */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        class_2561 text = feedback.get();
        if (player != null) player.method_7353(text, false);
        if (broadcastToOps) {
            String name = player != null ? player.method_5477().getString() : "Server";
            for (class_3222 op : server.method_3760().method_14571()) {
                if (op != player && server.method_3760().isOperator(op)) {
                    // The copy sent to operators is plain text, where Minecraft styles it gray and
                    // italic.
                    op.method_7353(class_2561.method_43470("[" + name + ": " + text.getString() + "]"), false);
                }
            }
        }
    }

    public void method_9213(class_2561 message) {
        if (player != null) player.method_7353(class_2561.method_43470(message.getString()).method_27692(class_124.field_1061), false);
    }
}
