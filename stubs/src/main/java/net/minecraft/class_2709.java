// Stand-in for Minecraft's class_2709 (PositionFlag): only a set element type here.
package net.minecraft;

public enum class_2709 {
    field_12400 // X
}
