// Stand-in for Minecraft's class_9143 (ValueFirstEncoder), for the stand-in game.
package net.minecraft;

@FunctionalInterface
public interface class_9143<B, V> {
    void encode(V value, B buf);
}
