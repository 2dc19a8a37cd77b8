// Stand-in for Minecraft's class_1836 (TooltipType), for the stand-in game.
package net.minecraft;

public interface class_1836 {
    class_1836 field_41070 = new class_1836() { };
}
