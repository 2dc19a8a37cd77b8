// Stand-in for Minecraft's class_3620 (MapColor), for the stand-in game.
package net.minecraft;

public final class class_3620 {
    public static final class_3620 field_16008 = new class_3620();

    private class_3620() {
    }
}
