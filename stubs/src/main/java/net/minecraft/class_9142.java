// Stand-in for Minecraft's class_9142 (PacketEncoder), for the stand-in game.
package net.minecraft;

@FunctionalInterface
public interface class_9142<B, V> {
    void encode(B buf, V value);
}
