package me.lucko.fabric.api.permissions.v0;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2168;

/**
 * Test double of the Fabric Permissions API that PermissionGate looks up by reflection: a node answers what a
 * test set, else DEFAULT (no answer, so the mod's fallback decides).
 */
public final class Permissions {
    public static final Map<String, Boolean> NODES = new HashMap<>();

    public enum TriState { TRUE, FALSE, DEFAULT }

    private Permissions() {
    }

    public static TriState getPermissionValue(class_2168 source, String node) {
        Boolean value = NODES.get(node);
        return value == null ? TriState.DEFAULT : value ? TriState.TRUE : TriState.FALSE;
    }
}
