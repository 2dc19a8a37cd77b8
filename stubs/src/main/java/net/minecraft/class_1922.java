// Stand-in for Minecraft's class_1922 (BlockView), for the stand-in game.
package net.minecraft;

public interface class_1922 {
    class_2680 method_8320(class_2338 pos);
}
