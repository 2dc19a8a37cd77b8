// Stand-in for Minecraft's class_3532 (MathHelper), for the stand-in game.
package net.minecraft;

public final class class_3532 {
    private class_3532() {
    }

    public static double method_15350(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    public static float method_15363(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    public static int method_15357(double value) {
        return (int) Math.floor(value);
    }

    public static int method_15384(double value) {
        return (int) Math.ceil(value);
    }

    public static float method_15374(float value) {
        // This is the exact Math.sin, while the game's MathHelper reads a lookup table, so its
        // results differ slightly.
        return (float) Math.sin(value);
    }

    public static double method_16436(double delta, double start, double end) {
        return start + delta * (end - start);
    }

    public static float method_16439(float delta, float start, float end) {
        return start + delta * (end - start);
    }
}
