// Stand-in for Minecraft's class_2487 (NbtCompound): named values.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_2487 {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public class_2487 method_10553() {
        class_2487 copy = new class_2487();
        copy.values.putAll(values);
        return copy;
    }

    public void method_10556(String key, boolean value) {
        values.put(key, value);
    }

    public void method_10544(String key, long value) {
        values.put(key, value);
    }

    public boolean method_68566(String key, boolean fallback) {
        // Only a stored boolean counts here; Minecraft reads any number under the key, so a long
        // of 1 would give true.
        return values.get(key) instanceof Boolean b ? b : fallback;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
