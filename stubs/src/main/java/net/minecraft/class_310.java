// Stand-in for Minecraft's class_310 (MinecraftClient): the client's world, player, connection and task queue.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.Executor;

import net.minecraft.server.MinecraftServer;

public class class_310 implements Executor {
    private static class_310 instance;
    public class_638 field_1687;
    public class_746 field_1724;
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private MinecraftServer server;
    private class_3222 serverPlayer;
    private class_634 networkHandler;

    public class_310() {
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    /** Joins the integrated server's world as its player. */
    public void connect(MinecraftServer server, class_2535 connection, class_3222 serverPlayer) {
        this.server = server;
        this.serverPlayer = serverPlayer;
        this.networkHandler = new class_634(this, connection);
        switchWorld(serverPlayer.method_51469().method_27983());
    }

    void switchWorld(class_5321<class_1937> key) {
        field_1687 = new class_638(server.method_3847(key));
        field_1724 = new class_746(field_1687, serverPlayer);
        field_1687.method_8649(field_1724);
    }

    public class_634 method_1562() {
        return networkHandler;
    }

    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public boolean method_18854() {
        return true;
    }

    public boolean method_1493() {
        return false;
    }

    /** One client tick: the player follows the server's, received payloads are handled, then queued tasks run. */
    public void tick() {
        if (networkHandler == null) return;
        if (field_1724 != null) field_1724.follow();
        networkHandler.processIncoming();
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }

    /** The connection closed: the client leaves its world. */
    public void disconnect() {
        networkHandler.connection().close();
        field_1687 = null;
        field_1724 = null;
    }
}
