// Stand-in for Minecraft's class_3218 (ServerWorld): ticks time and entities and keeps chunks loaded around players.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private static final int LOADED_RADIUS = 4;
    private final class_3215 chunkManager = new class_3215(this);

    public class_3218(MinecraftServer server, class_5321<class_1937> key, int bottomY, class_2680[] layers) {
        super(key, false, server, bottomY, layers);
    }

    public List<class_3222> method_18456() {
        List<class_3222> players = new ArrayList<>();
        for (class_1297 e : entities) {
            if (e instanceof class_3222 p) players.add(p);
        }
        return players;
    }

    public class_3215 method_14178() {
        return chunkManager;
    }

    public Iterable<class_1297> method_27909() {
        return List.copyOf(entities);
    }

    public class_1928 method_64395() {
        return server.gameRules();
    }

    public void tick() {
        time++;
        for (class_3222 player : method_18456()) {
            int cx = class_3532.method_15357(player.method_23317()) >> 4, cz = class_3532.method_15357(player.method_23321()) >> 4;
            // Every tick this loads a fixed 9 by 9 square of chunks around each player, while the
            // game loads chunks through player tickets sized by the view distance.
            for (int dx = -LOADED_RADIUS; dx <= LOADED_RADIUS; dx++) {
                for (int dz = -LOADED_RADIUS; dz <= LOADED_RADIUS; dz++) chunk(cx + dx, cz + dz);
            }
        }
        for (class_1297 e : List.copyOf(entities)) {
            if (!e.method_31481() && e.world == this) e.method_5773();
        }
        entities.removeIf(e -> e.method_31481() && !(e instanceof class_3222));
        chunkManager.tick();
    }
}
