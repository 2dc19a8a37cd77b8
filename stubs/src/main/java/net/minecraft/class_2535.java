// Stand-in for Minecraft's class_2535 (ClientConnection): the in-memory pipe between the integrated server and the client.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Queue;

public final class class_2535 {
    /** A custom payload on the wire: its channel and its encoded bytes. */
    public record Wire(class_2960 channel, byte[] bytes) {
    }

    final Queue<Object> toServer = new ArrayDeque<>();
    final Queue<Object> toClient = new ArrayDeque<>();
    private boolean open = true;

    public boolean isOpen() {
        return open;
    }

    public void close() {
        open = false;
        toServer.clear();
        toClient.clear();
    }

    public void sendToServer(Object packet) {
        if (open) toServer.add(packet);
    }

    public void sendToClient(Object packet) {
        if (open) toClient.add(packet);
    }

    public Object pollToServer() {
        return toServer.poll();
    }

    public Object pollToClient() {
        return toClient.poll();
    }
}
