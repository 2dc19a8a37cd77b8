// Stand-in for Minecraft's class_811 (ItemDisplayContext): where an item is shown.
package net.minecraft;

public enum class_811 {
    field_4322, // FIRST_PERSON_RIGHT_HAND
    field_4317, // GUI
    field_4319; // FIXED

    /** Whether the item is seen in the player's own hand. */
    public boolean method_29998() {
        return this == field_4322;
    }
}
