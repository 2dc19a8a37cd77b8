// Stand-in for Minecraft's class_6335 (MarkerEntity), for the stand-in game.
package net.minecraft;

public abstract class class_6335 extends class_1297 {
    protected class_6335(class_1937 world) {
        super(world, "Marker");
    }
}
