// Stand-in for Minecraft's class_124 (Formatting): the colours the program uses.
package net.minecraft;

public enum class_124 {
    field_1064, // DARK_PURPLE
    field_1068, // WHITE
    field_1080, // GRAY
    field_1061  // RED
}
