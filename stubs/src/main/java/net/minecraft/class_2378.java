// Stand-in for Minecraft's class_2378 (Registry): a registry of values by id, for the stand-in game.
package net.minecraft;

import java.util.Optional;
import java.util.Set;

public interface class_2378<T> extends Iterable<T> {
    static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T value) {
        ((class_2370<V>) registry).add(id, value);
        return value;
    }

    /** The value under an id, or null. */
    T method_10223(class_2960 id);

    /** The id of a value, or null. */
    class_2960 method_10221(T value);

    Optional<class_6880.class_6883<T>> method_46746(class_5321<T> key);

    Set<class_2960> method_10235();
}
