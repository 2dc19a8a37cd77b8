// Stand-in for Minecraft's class_3244 (ServerPlayNetworkHandler): the server end of a player's connection.
package net.minecraft;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.MinecraftServer;

public class class_3244 {
    private final MinecraftServer server;
    private final class_3222 player;
    private final class_2535 connection;

    public class_3244(MinecraftServer server, class_2535 connection, class_3222 player) {
        this.server = server;
        this.connection = connection;
        this.player = player;
        player.field_13987 = this;
    }

    public class_3222 method_32311() {
        return player;
    }

    public class_2535 connection() {
        return connection;
    }

    public void send(Object packet) {
        connection.sendToClient(packet);
    }

    /** Handles what the client sent since the last tick. */
    public void processIncoming() {
        for (Object packet; (packet = connection.pollToServer()) != null; ) {
            if (packet instanceof class_2535.Wire wire) ServerPlayNetworking.receive(server, player, wire);
        }
    }
}
