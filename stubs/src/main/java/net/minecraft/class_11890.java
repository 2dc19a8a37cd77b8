// Stand-in for Minecraft's class_11890 (PlayerLikeEntity), for the stand-in game.
package net.minecraft;

public abstract class class_11890 extends class_1309 {
    protected class_11890(class_1937 world, String name) {
        super(world, name);
    }
}
