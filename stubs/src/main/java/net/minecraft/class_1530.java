// Stand-in for Minecraft's class_1530 (AbstractDecorationEntity), for the stand-in game.
package net.minecraft;

public abstract class class_1530 extends class_1297 {
    protected class_1530(class_1937 world, String name) {
        super(world, name);
    }
}
