// Stand-in for Minecraft's class_5454 (TeleportTarget): where a player is sent, and what happens after.
package net.minecraft;

public record class_5454(class_3218 world, class_243 position, class_243 velocity, float yaw, float pitch,
                         class_9823 postTransition) {
    public static final class_9823 field_52245 = entity -> { };

    /** The default respawn place: the overworld's spawn point. */
    public static class_5454 method_74892(class_3222 player, class_9823 postTransition) {
        class_3218 overworld = player.method_51469().method_8503().method_30002();
        return new class_5454(overworld, player.method_51469().method_8503().spawnPoint(), class_243.field_1353, 0.0F, 0.0F,
                postTransition);
    }

    /** What runs after a teleport. */
    @FunctionalInterface
    public interface class_9823 {
        void onTransition(class_1297 entity);
    }
}
