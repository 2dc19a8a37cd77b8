// Stand-in for Minecraft's class_156 (Util): the wall clock in milliseconds.
package net.minecraft;

public final class class_156 {
    private class_156() {
    }

    public static long method_658() {
        return System.currentTimeMillis();
    }
}
