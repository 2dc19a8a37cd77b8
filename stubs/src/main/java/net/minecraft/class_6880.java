// Stand-in for Minecraft's class_6880 (RegistryEntry), for the stand-in game.
package net.minecraft;

public interface class_6880<T> {
    T comp_349();

    static <T> class_6880<T> method_40223(T value) {
        return () -> value;
    }

    /** A registered entry. */
    final class class_6883<T> implements class_6880<T> {
        private final T value;

        public class_6883(T value) {
            this.value = value;
        }

        @Override
        public T comp_349() {
            return value;
        }
    }
}
