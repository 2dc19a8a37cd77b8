// Stand-in for Minecraft's class_811 (ItemDisplayContext): the display contexts the program names.
package net.minecraft;

public enum class_811 {
    field_4317, // GUI
    field_4319; // FIXED

    /** Neither context is a left-hand one. */
    public boolean method_29998() {
        return false;
    }
}
