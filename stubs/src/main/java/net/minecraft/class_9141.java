// Stand-in for Minecraft's class_9141 (PacketDecoder), for the stand-in game.
package net.minecraft;

@FunctionalInterface
public interface class_9141<B, V> {
    V decode(B buf);
}
