// Stand-in for Minecraft's class_3619 (PistonBehavior), for the stand-in game.
package net.minecraft;

public enum class_3619 {
    field_15972 // BLOCK
}
