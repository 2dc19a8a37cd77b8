// Stand-in for Minecraft's class_3417 (SoundEvents): the one vanilla sound the program names.
package net.minecraft;

public final class class_3417 {
    public static final class_3414 field_42593 = class_3414.method_47908(class_2960.method_60656("intentionally_empty"));

    private class_3417() {
    }
}
