// Stand-in for Minecraft's class_2398 (ParticleTypes): the particle types the program names.
package net.minecraft;

public final class class_2398 {
    public static final class_2396<class_2390> field_11212 = new class_2396<>("minecraft:dust"); // DUST
    public static final class_2396<class_2388> field_11217 = new class_2396<>("minecraft:block"); // BLOCK

    private class_2398() {
    }
}
