// Stand-in for Minecraft's class_8109 (DamageSources): the generic source, for the stand-in game.
package net.minecraft;

public final class class_8109 {
    private static final class_1282 GENERIC = new class_1282(class_6880.method_40223(new class_8110("generic")), null);

    public class_1282 method_48830() {
        return GENERIC;
    }
}
