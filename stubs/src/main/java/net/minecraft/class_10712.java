// Stand-in for Minecraft's class_10712 (TooltipDisplayComponent), for the stand-in game.
package net.minecraft;

public final class class_10712 {
    public static final class_10712 field_56318 = new class_10712();

    private class_10712() {
    }
}
