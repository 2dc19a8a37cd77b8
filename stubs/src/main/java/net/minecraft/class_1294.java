// Stand-in for Minecraft's class_1294 (StatusEffects): the two effects the program gives.
package net.minecraft;

public final class class_1294 {
    public static final class_6880<class_1291> field_5907 = class_6880.method_40223(new class_1291("resistance"));
    public static final class_6880<class_1291> field_5918 = class_6880.method_40223(new class_1291("fire_resistance"));

    private class_1294() {
    }
}
