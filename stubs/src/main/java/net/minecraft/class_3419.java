// Stand-in for Minecraft's class_3419 (SoundCategory): the sound categories the program names.
package net.minecraft;

public enum class_3419 {
    field_15250, // MASTER
    field_15248, // PLAYERS
    field_15256, // AMBIENT
    field_61058  // UI
}
