// Stand-in for Minecraft's class_2902 (Heightmap): only its type enum is used.
package net.minecraft;

public final class class_2902 {
    private class_2902() {
    }

    public enum class_2903 {
        field_13203
    }
}
