// Stand-in for Minecraft's class_1531 (ArmorStandEntity), for the stand-in game.
package net.minecraft;

public abstract class class_1531 extends class_1309 {
    protected class_1531(class_1937 world) {
        super(world, "Armor Stand");
    }
}
