// Stand-in for Minecraft's class_1814 (Rarity), for the stand-in game.
package net.minecraft;

public enum class_1814 {
    field_8904  // EPIC
}
