// Stand-in for Minecraft's class_638 (ClientWorld): the client's view of a world, sharing the integrated server's chunks.
package net.minecraft;

public class class_638 extends class_1937 {
    private final class_3218 serverWorld;

    public class_638(class_3218 serverWorld) {
        super(serverWorld.method_27983(), true, serverWorld.method_8503(), serverWorld.bottomY, serverWorld.layers,
                serverWorld.chunks);
        this.serverWorld = serverWorld;
    }

    @Override
    public long method_75260() {
        return serverWorld.method_75260();
    }

    /** The client's own entities first (its player), then what the server world holds. */
    @Override
    public class_1297 method_8469(int id) {
        class_1297 own = super.method_8469(id);
        return own != null ? own : serverWorld.method_8469(id);
    }
}
