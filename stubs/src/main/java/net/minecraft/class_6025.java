// Stand-in for Minecraft's class_6025 (Tameable), for the stand-in game.
package net.minecraft;

public interface class_6025 {
    class_1309 method_35057();

    class_10583<class_1309> method_66287();
}
