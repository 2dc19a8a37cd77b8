// Stand-in for Minecraft's class_3324 (PlayerManager): the online players and the operators.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class class_3324 {
    private final List<class_3222> players = new ArrayList<>();
    /** Operators by player name, as ops.json lists them. */
    private final Set<String> ops = new HashSet<>();

    public List<class_3222> method_14571() {
        return players;
    }

    public class_3222 method_14602(UUID uuid) {
        for (class_3222 p : players) {
            if (p.method_5667().equals(uuid)) return p;
        }
        return null;
    }

    public int method_14568() {
        return 10;
    }

    public boolean isOperator(class_3222 player) {
        return ops.contains(player.method_5477().getString());
    }

    public void setOperator(String name, boolean op) {
        if (op) ops.add(name); else ops.remove(name);
    }
}
