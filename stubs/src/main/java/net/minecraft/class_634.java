// Stand-in for Minecraft's class_634 (ClientPlayNetworkHandler): the client end of the connection.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

public class class_634 {
    private final class_310 client;
    private final class_2535 connection;
    /** Every payload the client decoded, in order (the host keeps them for inspection). */
    private final List<class_8710> received = new ArrayList<>();

    public class_634(class_310 client, class_2535 connection) {
        this.client = client;
        this.connection = connection;
    }

    public class_2535 connection() {
        return connection;
    }

    public List<class_8710> received() {
        return received;
    }

    /** Handles what the server sent since the last client tick. */
    public void processIncoming() {
        for (Object packet; (packet = connection.pollToClient()) != null; ) {
            if (packet instanceof class_2535.Wire wire) {
                received.add(ClientPlayNetworking.receive(client, wire));
            } else if (packet instanceof class_2724 respawn) {
                method_11117(respawn);
            }
        }
    }

    /** The player moved to another world: the client switches to its view of that world. */
    public void method_11117(class_2724 packet) {
        client.switchWorld(packet.comp_1728().comp_1554());
    }
}
