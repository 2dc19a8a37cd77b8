// Stand-in for Minecraft's class_8150 (InteractionEntity), for the stand-in game.
package net.minecraft;

public abstract class class_8150 extends class_1297 {
    protected class_8150(class_1937 world) {
        super(world, "Interaction");
    }
}
