// Stand-in for Minecraft's class_5699 (Codecs): only its id mapper.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_5699 {
    private class_5699() {
    }

    /** IdMapper: values by id, each id once. */
    public static final class class_10388<I, V> {
        private final Map<I, V> values = new HashMap<>();

        public void method_65325(I id, V value) {
            if (values.putIfAbsent(id, value) != null) throw new IllegalArgumentException("Duplicate entry for id " + id);
        }

        public V get(I id) {
            return values.get(id);
        }
    }
}
