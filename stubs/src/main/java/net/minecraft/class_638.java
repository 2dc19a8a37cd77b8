// Stand-in for Minecraft's class_638 (ClientWorld): the client's view of a world, sharing the integrated server's chunks.
package net.minecraft;

public class class_638 extends class_1937 {
    private final class_3218 serverWorld;
    /** Particles added to this world. */
    private long particles;

    public class_638(class_3218 serverWorld) {
        super(serverWorld.method_27983(), true, serverWorld.method_8503(), serverWorld.bottomY, serverWorld.layers,
                serverWorld.chunks);
        this.serverWorld = serverWorld;
    }

    @Override
    public long method_75260() {
        return serverWorld.method_75260();
    }

    /** Adds a particle; the stand-in draws none, it only counts them. */
    public void method_8466(class_2394 particle, boolean force, boolean canSpawnOnTop, double x, double y, double z,
                            double velocityX, double velocityY, double velocityZ) {
        particles++;
    }

    /** Plays a sound at a place through the client's sound manager. */
    public void method_8486(double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch,
                            boolean useDistance) {
        class_310.method_1551().method_1483().method_4873(new class_1109(sound.comp_3319(), category, volume, pitch,
                class_1113.method_43221(), false, 0, class_1113.class_1114.field_5476, x, y, z, false));
    }

    /** How many particles were added to this world. */
    public long particles() {
        return particles;
    }

    /** The client's own entities first (its player), then what the server world holds. */
    @Override
    public class_1297 method_8469(int id) {
        class_1297 own = super.method_8469(id);
        return own != null ? own : serverWorld.method_8469(id);
    }
}
