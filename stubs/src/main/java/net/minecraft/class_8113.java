// Stand-in for Minecraft's class_8113 (DisplayEntity), for the stand-in game.
package net.minecraft;

public abstract class class_8113 extends class_1297 {
    protected class_8113(class_1937 world, String name) {
        super(world, name);
    }
}
