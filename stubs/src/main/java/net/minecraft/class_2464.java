// Stand-in for Minecraft's class_2464 (BlockRenderType), for the stand-in game.
package net.minecraft;

public enum class_2464 {
    field_11455, // INVISIBLE
    field_11458  // MODEL
}
