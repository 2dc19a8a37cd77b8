// Stand-in for Minecraft's class_3215 (ServerChunkManager): chunk tickets that load chunks, with their expiry.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_3215 {
    private final class_3218 world;
    /** Ticks left per ticket (type + chunk); Long.MAX_VALUE for a ticket without timeout. */
    private final Map<class_3230, Map<Long, Long>> tickets = new HashMap<>();

    class_3215(class_3218 world) {
        this.world = world;
    }

    public void method_66009(class_3230 type, class_1923 pos, int radius) {
        world.chunk(pos.field_9181, pos.field_9180);
        tickets.computeIfAbsent(type, t -> new HashMap<>())
                .put(pos.method_8324(), type.comp_3408() > 0 ? type.comp_3408() : Long.MAX_VALUE);
    }

    public void method_66010(class_3230 type, class_1923 pos, int radius) {
        Map<Long, Long> ofType = tickets.get(type);
        if (ofType != null) ofType.remove(pos.method_8324());
    }

    /** How many tickets of a type are held. */
    public int ticketCount(class_3230 type) {
        return tickets.getOrDefault(type, Map.of()).size();
    }

    void tick() {
        for (Map<Long, Long> ofType : tickets.values()) {
            ofType.replaceAll((chunk, left) -> left == Long.MAX_VALUE ? left : left - 1);
            ofType.values().removeIf(left -> left <= 0);
        }
    }
}
