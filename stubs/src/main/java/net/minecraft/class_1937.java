// Stand-in for Minecraft's class_1937 (World): a flat world kept per chunk, generated on demand, with its entities.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.server.MinecraftServer;

public abstract class class_1937 implements class_1922 {
    private final class_5321<class_1937> key;
    private final boolean client;
    protected final MinecraftServer server;
    final int bottomY;
    final class_2680[] layers;
    /** Chunks by {@link class_1923#method_8324()}; the client's view of a world shares its server world's map. */
    final Map<Long, class_2818> chunks;
    final List<class_1297> entities = new ArrayList<>();
    private final class_8109 damageSources = new class_8109();
    long time;
    /** How many non-air blocks have become air in this world. */
    long blocksRemoved;

    protected class_1937(class_5321<class_1937> key, boolean client, MinecraftServer server, int bottomY,
                         class_2680[] layers, Map<Long, class_2818> chunks) {
        this.key = key;
        this.client = client;
        this.server = server;
        this.bottomY = bottomY;
        this.layers = layers;
        this.chunks = chunks;
    }

    protected class_1937(class_5321<class_1937> key, boolean client, MinecraftServer server, int bottomY, class_2680[] layers) {
        this(key, client, server, bottomY, layers, new HashMap<>());
    }

    public class_5321<class_1937> method_27983() {
        return key;
    }

    public boolean method_8608() {
        return client;
    }

    public long method_75260() {
        return time;
    }

    public MinecraftServer method_8503() {
        return server;
    }

    public int method_31607() {
        return bottomY;
    }

    public int method_31600() {
        return bottomY + layers.length - 1;
    }

    public class_5455 method_30349() {
        return server.registries();
    }

    public class_8109 method_48963() {
        return damageSources;
    }

    public long blocksRemoved() {
        return blocksRemoved;
    }

    class_2818 chunk(int chunkX, int chunkZ) {
        // Reading or writing any block creates its chunk, so method_22340 becomes true for every
        // chunk touched.
        return chunks.computeIfAbsent(new class_1923(chunkX, chunkZ).method_8324(), k -> new class_2818(layers));
    }

    public boolean method_22340(class_2338 pos) {
        return chunks.containsKey(new class_1923(pos).method_8324());
    }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        int y = pos.method_10264() - bottomY;
        // Outside the height range this gives plain air, where Minecraft gives void air.
        if (y < 0 || y >= layers.length) return class_2246.field_10124.method_9564();
        return chunk(pos.method_10263() >> 4, pos.method_10260() >> 4).get(pos.method_10263() & 15, y, pos.method_10260() & 15);
    }

    /**
     * The flags are ignored: no neighbour updates or client sync follow, unlike Minecraft.
     */
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        int y = pos.method_10264() - bottomY;
        if (y < 0 || y >= layers.length) return false;
        class_2818 chunk = chunk(pos.method_10263() >> 4, pos.method_10260() >> 4);
        class_2680 old = chunk.get(pos.method_10263() & 15, y, pos.method_10260() & 15);
        if (old == state) return false;
        chunk.set(pos.method_10263() & 15, y, pos.method_10260() & 15, state);
        if (!old.method_26215() && state.method_26215()) blocksRemoved++;
        return true;
    }

    /** The y above the highest non-air block of the column, or the bottom when there is none. */
    public int method_8624(class_2902.class_2903 type, int x, int z) {
        // The heightmap type is ignored; any non-air block counts as the top.
        for (int y = method_31600(); y >= bottomY; y--) {
            if (!method_8320(new class_2338(x, y, z)).method_26215()) return y + 1;
        }
        return bottomY;
    }

    public class_2338 method_8598(class_2902.class_2903 type, class_2338 pos) {
        return new class_2338(pos.method_10263(), method_8624(type, pos.method_10263(), pos.method_10260()), pos.method_10260());
    }

    public List<class_1297> method_8333(class_1297 except, class_238 box, Predicate<? super class_1297> predicate) {
        List<class_1297> found = new ArrayList<>();
        for (class_1297 e : entities) {
            if (e != except && box.method_1008(e.method_23317(), e.method_23318(), e.method_23321()) && predicate.test(e)) {
                found.add(e);
            }
        }
        return found;
    }

    public class_1297 method_8469(int id) {
        for (class_1297 e : entities) {
            if (e.method_5628() == id) return e;
        }
        return null;
    }

    public boolean method_8649(class_1297 entity) {
        addEntity(entity);
        return true;
    }

    void addEntity(class_1297 entity) {
        entity.world = this;
        entities.add(entity);
    }

    void removeEntity(class_1297 entity) {
        entities.remove(entity);
    }

    public List<class_1297> entities() {
        return entities;
    }

    @Override
    public String toString() {
        return key.method_29177().toString();
    }
}
